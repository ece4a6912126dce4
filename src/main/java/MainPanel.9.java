import java.applet.AudioClip;
import java.awt.Checkbox;
import java.awt.List;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

/**
 * Game panel that turns keyboard, mouse and AWT control events into flags and camera settings.
 * Input is ignored until isAppRunning is set.
 */
public class MainPanel extends JPanel implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener{
	
	private double testAlpha;
	private boolean isTest;
	
	////
	private Checkbox chkBGM;
    private Checkbox chkSound;
    private List lstTarget;
    private Scrollbar sBarR, sBarG, sBarB;
    private List lstBoro;
	private int giCX;
	private int giSX;
	private Polygon polyBtnStart;
	/**body color**********/	
	private final int[] bodyCol = new int[8];
	/**Boro*****************/
	private Boro[] boro;
	private boolean[] isBoroGoal;
	private int[] boroStatus;
	private int selB, newSelB;
	private int targetObj;
	/**Eye**********/
	private int eyeRelX = -400, eyeRelY = 160, eyeRelZ = 0;
	private double eyeDepression = 0.20;
	private boolean isEyeRelXChange, isEyeRelYChange, isEyeDepressionChange, isEyeLenChange;
	private boolean isBirdsEye = false;
	
	private boolean isDispShip = true;
	
	/**Key***************************/
	private boolean
	isKeyLeft, isKeyRight, isKeyUp, isKeyDown,isKeyControl, isKeyB, isKeyAlt, isKeySpace, isKeyNumber, isKeyShift, isKeyX, isKeyZ;
	private int keyNumber;
	/**Sound**********/
	private boolean isSound, isBGM;
	private boolean isResetClicked;
	private boolean isAppRunning;
	private int gameStatus; //ゲームモード 0:playing stage, 1:commencement 2:completed stage 3:contemplating 4:selecting stage

	private long startTimeCount; 
	private int startCountDown;
	///audio関連
	private AudioClip  borolaunch;

	/** c_**** is half bool, that is 0:false 1:true */
	private int c_BGM=1, c_Sound=1;



	@Override
	public void keyPressed(KeyEvent k) {
		if (!isAppRunning){
			return; 
		}
		switch(k.getKeyCode()){
		default: break;
		case KeyEvent.VK_ESCAPE: System.exit(0); break;
		case KeyEvent.VK_LEFT: case KeyEvent.VK_J: case KeyEvent.VK_NUMPAD4: isKeyLeft = true; break;
		case KeyEvent.VK_RIGHT: case KeyEvent.VK_L: case KeyEvent.VK_NUMPAD6: isKeyRight = true; break;
		case KeyEvent.VK_UP: case KeyEvent.VK_I: case KeyEvent.VK_NUMPAD8: isKeyUp = true; break;
		case KeyEvent.VK_DOWN: case KeyEvent.VK_COMMA: case KeyEvent.VK_NUMPAD2: isKeyDown = true; break;
		case KeyEvent.VK_SPACE: case KeyEvent.VK_K: case KeyEvent.VK_NUMPAD5: isKeySpace = true; break;
			
		case KeyEvent.VK_1: isKeyNumber = true; keyNumber = 1; break;
		case KeyEvent.VK_2: isKeyNumber = true; keyNumber = 2; break;
		case KeyEvent.VK_3: isKeyNumber = true; keyNumber = 3; break;
		case KeyEvent.VK_4: isKeyNumber = true; keyNumber = 4; break;
		case KeyEvent.VK_5: isKeyNumber = true; keyNumber = 5; break;
		case KeyEvent.VK_6: isKeyNumber = true; keyNumber = 6; break;
		case KeyEvent.VK_7: isKeyNumber = true; keyNumber = 7; break;
		case KeyEvent.VK_8: isKeyNumber = true; keyNumber = 8; break;
		
		case KeyEvent.VK_CONTROL: isKeyControl = true; break;
		case KeyEvent.VK_ALT: isKeyAlt = true; break;
			
		case KeyEvent.VK_Z: 
			if (isKeyShift) {
				eyeRelX -= 10; isEyeRelXChange = true;
			} else {
				isKeyZ = true;
			} break;
		case KeyEvent.VK_X: 
			if (isKeyShift) {
				eyeRelX += 10; eyeRelX = eyeRelX>100?100:eyeRelX; isEyeRelXChange = true;
			} else {
				isKeyX = true;
			} break;
		
		case KeyEvent.VK_SLASH:
			if (isKeyShift){
				// isBirdsEye flips only when eyeRelY crosses 400. Going up 400→410 sets it, and
				// going down 400→390 clears it. At exactly 400 it keeps its previous value.
				eyeRelY += 10; if (eyeRelY > 400) isBirdsEye = true; isEyeRelYChange = true; 
			} break;
		case KeyEvent.VK_BACK_SLASH:
			if (isKeyShift){
				eyeRelY -= 10; if (eyeRelY < 400) isBirdsEye = false; isEyeRelYChange = true;
			} break;

		case KeyEvent.VK_M:
			if (isKeyShift){
				eyeDepression += 0.010;
				// eyeDepression moves in steps of 0.01 and is clamped to ±π/2.
				eyeDepression = (eyeDepression<Math.PI/2)?eyeDepression:Math.PI/2;
				isEyeDepressionChange = true;
			} else {
				if (isBGM) {
					// c_BGM mirrors isBGM as 0/1 for the cookie. Turning music back on plays track
					// 1 in status 2 and track 0 in status 0 or 4. In other statuses it stays
					// silent.
					isBGM = false; c_BGM = 0; chkBGM.setState(false); MidiEngine.stop();
				} else {
					isBGM = true; c_BGM = 1; chkBGM.setState(true); 
		            if (gameStatus == 2) {
		            	//finish
		            	MidiEngine.play(1);
		            } else if (gameStatus == 0 || gameStatus == 4){
		            	//play
		            	MidiEngine.play(0);
		            } 
				}
				setCookie();
			} break;
		case KeyEvent.VK_Q: testAlpha -= 0.1D;
			// The bound is checked before the step. Starting from the reset value of 400 and
			// moving in steps of 10, eyeLen stays within 100..4000. testAlpha changes on Q and W
			// whether or not Shift is held.
			if (isKeyShift && Projector.eyeLen<4000){
				Projector.eyeLen += 10; isEyeLenChange = true;
			}
			break;
		case KeyEvent.VK_W: testAlpha += 0.1D;
			if (isKeyShift && Projector.eyeLen>100){
				Projector.eyeLen -= 10; isEyeLenChange = true;
			}break;
		case KeyEvent.VK_T: isTest = !isTest; break;
		case KeyEvent.VK_R: 
			if (isKeyShift){
				// Shift+R restores the camera to the field initial values. Plain R only raises
				// isResetClicked.
				eyeRelX = -400;
				eyeRelY = 160;
				eyeRelZ = 0;
				eyeDepression = 0.20;
				isBirdsEye = false;
				Projector.alpha = 0.0D;
				Projector.eyeLen = 400;
				setCookie();
			}else {
				isResetClicked = true;
			} break;
		case KeyEvent.VK_SHIFT: isKeyShift = true; break;
		case KeyEvent.VK_N: 
			if (isKeyShift){
				eyeDepression -= 0.010;
				eyeDepression = (eyeDepression>-Math.PI/2)?eyeDepression:-Math.PI/2;
				isEyeDepressionChange = true;
			} break;
		case KeyEvent.VK_S: 
            if (isSound) {
            	chkSound.setState(false); isSound = false; c_Sound =0; 
            } else {
            	chkSound.setState(true); isSound = true; c_Sound = 1; 
            }
            setCookie();
            break;
		case KeyEvent.VK_B: if (isKeyShift){
			// Shift+B is the bird's-eye preset. It sets isBirdsEye directly, regardless of the
			// eyeRelY threshold.
			isBirdsEye = true; eyeRelX = -400; eyeRelY = 1000; eyeRelZ = 0; eyeDepression = 0.96; Projector.alpha = 0.0D;
			setCookie();
		} else { isKeyB = true;
			}break;
		case KeyEvent.VK_F: 
			isDispShip = !isDispShip;
			break;
		}
	}
	@Override
	public void keyReleased(KeyEvent k) {
		if (!isAppRunning){
			return; 
		}
		switch(k.getKeyCode()){
		case KeyEvent.VK_LEFT: case KeyEvent.VK_J: case KeyEvent.VK_NUMPAD4: isKeyLeft = false; break;
		case KeyEvent.VK_RIGHT: case KeyEvent.VK_L: case KeyEvent.VK_NUMPAD6: isKeyRight = false; break;
		case KeyEvent.VK_UP: case KeyEvent.VK_I: case KeyEvent.VK_NUMPAD8: isKeyUp = false; break;
		case KeyEvent.VK_DOWN: case KeyEvent.VK_COMMA: case KeyEvent.VK_NUMPAD2: isKeyDown = false; break; 
		case KeyEvent.VK_1: case KeyEvent.VK_2: case KeyEvent.VK_3: case KeyEvent.VK_4: 
		case KeyEvent.VK_5: case KeyEvent.VK_6: case KeyEvent.VK_7: case KeyEvent.VK_8: isKeyNumber = false; break; 
		case KeyEvent.VK_B: isKeyB = false; break; 
		case KeyEvent.VK_CONTROL: isKeyControl = false; break; 
		case KeyEvent.VK_ALT: isKeyAlt = false; break;
		case KeyEvent.VK_SPACE: case KeyEvent.VK_K: case KeyEvent.VK_NUMPAD5:
			isKeySpace = false;
			// The launch happens when the key is released, not when it is pressed. The status
			// check keeps a held or repeated key from relaunching a boro whose status is already 2
			// or more. The charged VY0sub becomes the launch speed, and then it and VY are
			// cleared.
			if (boroStatus[selB]<2){
				boroStatus[selB] = 2;
				boro[selB].jumpTime = 0;
				boro[selB].VY0 = boro[selB].VY0sub; 
				boro[selB].VY0sub = boro[selB].VY = 0;
				if (isSound){
					borolaunch.play();
				}
			}
			break; 
		case KeyEvent.VK_X: isKeyX = false; if (isEyeRelXChange) {isEyeRelXChange = false; setCookie();} break;
		case KeyEvent.VK_Z: isKeyZ = false; if (isEyeRelXChange) {isEyeRelXChange = false; setCookie();} break;
		case KeyEvent.VK_SHIFT: isKeyShift = false; 
			// Camera changes made with Shift held are only flagged while the key repeats. The
			// cookie is written once, when the changed key or Shift is released.
			if (isEyeRelXChange || isEyeRelYChange || isEyeDepressionChange || isEyeLenChange){
				isEyeRelXChange = false; isEyeRelYChange = false; isEyeDepressionChange = false; isEyeLenChange = false;
				setCookie();
			}break; 
		case KeyEvent.VK_ENTER: if (isAppRunning){
			// Enter starts a stage the same way the start button does: a 3-step countdown timed
			// from now, music stopped, status 1.
			startCountDown = 3; MidiEngine.stop(); startTimeCount = System.currentTimeMillis(); gameStatus = 1; initStage();	
		} break; 
		case KeyEvent.VK_Q: if (isEyeLenChange){	isEyeLenChange = false; setCookie();} break; 
		case KeyEvent.VK_W: if (isEyeLenChange){	isEyeLenChange = false; setCookie();} break; 
		case KeyEvent.VK_SLASH: if (isEyeRelYChange){isEyeRelYChange = false; setCookie(); } break;
		case KeyEvent.VK_BACK_SLASH: if (isEyeRelYChange){isEyeRelYChange = false; setCookie(); } break;
		case KeyEvent.VK_M: if (isEyeDepressionChange){isEyeDepressionChange = false; setCookie(); } break;
		case KeyEvent.VK_N: if (isEyeDepressionChange){isEyeDepressionChange = false; setCookie(); } break;
		}
	}
	@Override
	public void keyTyped(KeyEvent k) {
	}
			   
	@Override
	public void mouseExited(MouseEvent m) {}
	@Override
	public void mouseReleased(MouseEvent m) {}
	@Override
	public void mousePressed(MouseEvent m) {
		if (m.getModifiers()==InputEvent.BUTTON1_MASK){
		}
	} 
	@Override
	public void mouseEntered(MouseEvent m) {}
			   
	@Override
	public void mouseClicked(MouseEvent m) {
		if (!isAppRunning){
			return; 
		}
		int x = m.getX();
		int y = m.getY();
		if (polyBtnStart.contains(x, y)){
			// The start button works only while giSX equals giCX.
			if (giSX == giCX){
				startCountDown = 3; MidiEngine.stop(); startTimeCount = System.currentTimeMillis(); gameStatus = 1; initStage();
			}
		}
		// Focus is pulled back to the panel so its KeyListener keeps receiving keys.
		requestFocusInWindow();
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == chkBGM){
            if (chkBGM.getState()) { 
	            if (gameStatus == 2) {
	            	//finish
	            	MidiEngine.play(1);
	            } else if (gameStatus == 0 || gameStatus == 4){
	            	//play
	            	MidiEngine.play(0);
	            }
            	isBGM = true; c_BGM = 1; 
			} else {
				MidiEngine.stop(); isBGM = false; c_BGM = 0;
			}
            setCookie();
        } else if (event.getSource() == chkSound){
            isSound = chkSound.getState(); c_Sound = isSound?1:0;
            setCookie();
        } else if (event.getSource() == lstTarget){
        	targetObj = lstTarget.getSelectedIndex();
            // bodyCol entries are packed 0xRRGGBB. For example, 0x336699 gives R=51, G=102, B=153.
            sBarR.setValue(((bodyCol[targetObj])>>16)&0xff);
            sBarG.setValue(((bodyCol[targetObj])>>8)&0xff);
            sBarB.setValue((bodyCol[targetObj])&0xff);
        } else if (event.getSource() == lstBoro){
        	int selectedIndex = lstBoro.getSelectedIndex();
        	// A boro that has reached its goal cannot be chosen, and neither can any boro once
        	// gameStatus is 3 or more. The list selection then reverts to selB. An accepted choice
        	// only sets newSelB and leaves selB unchanged here.
        	if (!isBoroGoal[selectedIndex] && gameStatus < 3){
        		newSelB = selectedIndex;
        	} else {
        		lstBoro.select(selB);
        	}
        }
        // AWT checkboxes and lists take focus when clicked, so focus is returned to the panel for
        // keyboard control.
        requestFocusInWindow();
		
	}
}
