import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Random;
import javax.swing.JPanel;

//	プレビュー・操作パネルクラス
public class MainPanel extends JPanel implements Runnable,
		MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener {

	/**
	 * Full-width digits 0 to 9, indexed by rank values. Any index used with this array must stay
	 * within 0..9.
	 */
	private final String rankStr[] = { "\uff10", "\uff11", "\uff12", "\uff13",
			"\uff14", "\uff15", "\uff16", "\uff17", "\uff18", "\uff19" };

	private Checkbox chkBGM, chkSound;
	private Button btnReset, btnUpdate;
	private Label lblRecordPrev, lblScorePrev, lblSValuePrev,
		lblTimePrev, lblTValuePrev, lblRankPrev, lblRValuePrev, lblScore, lblSValue,
			lblTime, lblTValue, lblTUnit, lblColChange;
	private List lstTarget;
	private Scrollbar sBarR, sBarG, sBarB;
	private Label lblSelectBoro;
	private List lstBoro;

	private Polygon polyScrn;

	private int mapCX, mapCY;

	private int giCX, gi0X, gi1X, giSX, gi0Y, gi1Y, giSY;
	private Polygon polyBtnStart;

	private int[] pixAll;
	private MemoryImageSource source;

	private final SignalBox[] sigBox = new SignalBox[2];
	private int gates = 10;
	private int redGate;
	private Gate[] gate;
	private final int[] bodyCol = new int[8];

	private int boros = 4;
	private Boro[] boro;
	private int[] boroDir;
	private boolean isCleared[][];
	private boolean[] isBoroGoal;
	private Label[] lblBP, lblBP0, lblBPNo, lblRankNo;
	private Label[] lblBTValue;
	private int[] boroStatus;
	private boolean[] isBoroMoving;
	private int[] nowBP;
	private int boroBCol;
	private String[][] strCleared;
	private int rankCount;
	private int selB;
	private int rankDX = 600, rankDY = 100;

	private final int[] extgrndZ = new int[4], borogrndX = new int[4], borogrndZ = new int[4];

	private int targetObj;

	private int eyeRelX = -400, eyeRelY = 160, eyeRelZ = 0;
	private double eyeDepression = 0.2; // = π/2 - (視線縦角)

	private AirShip ship = new AirShip();
	private double shipTX, shipTZ;
	private double shipVel, properShipVel;
	private boolean isShipGo, isShipReached, isShipOnCourse;
	private int shipStatus;

	private boolean isResetClicked, isPrologue, isMeasureTime;

	private int[] pixBack;
	private int[] pixSky;
	private int startLeft, startTop;
	private Image m_off;
	private int stageW, stageWValue, stageH, stageHValue;
	private int stageSize, gbIniY, gcx, gcy;	// gcx, gcy : 画面の中央座標
	private int opW, rbLeft, rbTop, bgmLeft, bgmTop, sbLeft, sbTop,
				dateLeft, dateTop, opLeft, opTop;
	private Image iLocPnl, iBuff;
	private Graphics gLocPnl, gBuff;

	private ArrowFace arrow;
	private long begunTime, endTime;

	private static final Random rand = new Random();
	private final int shipStartZ = SLimit;

	private double prjAlpha;
	private int c_score, c_time, c_rank, c_gboros;
	private boolean isSizeChange;

	public static int userPanelWIDTH, userPanelHEIGHT;

	// 初期設定　以下　MainPanel クラス内

	void initStage() { // ステージ条件を設定
		int i, j;
		lblSValue.setText("");
		lblTValue.setText("");

		// 各ゲート仕様を設定 (boro 支配)
		sigBox[0].scol = 0x22ff22;
		sigBox[1].scol = 0xff2222;
		// Gate 0 gets a brighter cyan than the other gates. Each gate holds 20 colour entries.
		for (j = 0; j < 20; j++) {
			gate[0].col[j] = 0x00ffff;
		}
		for (i = 1; i < gates; i++) {
			for (j = 0; j < 20; j++) {
				gate[i].col[j] = 0x00bbbb;
			}
		}
		redGate = 0;


		// ship の初期状態を設定
		ship.CX = 0;
		ship.CY = 400;
		ship.CZ = shipStartZ;
		shipVel = 0;
		// The ship starts with a random heading from 0 to 2π.
		ship.beta = rand.nextDouble() * Math.PI * 2;
		shipTX = shipTZ = 0;
		isShipGo = true;
		shipStatus = 0;
		properShipVel = 100;
		isShipReached = false;
		isShipOnCourse = true;

		ship.vtxPos();

		isMeasureTime = false;
		begunTime = 0;
		endTime = 0;

		rankCount = 0;	// ゴール完了 boro 数

		int[] iniBoroX = new int[boros];
		for (i = 0; i < boros; i++) {
			// Integer division happens first, so with boros = 4 the slots are -200, -100, 0 and
			// 100.
			iniBoroX[i] = -boros / 2 * 100 + i * 100;
		}
		int boroTemp = boros;
		for (i = 0; i < boros; i++) {
			isBoroMoving[i] = false;

			// 残りの初期位置から無作為に一つ選び、候補から詰めて取り除く
			int pick = intRand(boroTemp);
			boro[i].CX = iniBoroX[pick];
			boroTemp--;
			for (j = pick; j < boroTemp; j++) {
				iniBoroX[j] = iniBoroX[j + 1];
			}

			boro[i].CY = boro[i].legLength;
			boro[i].CZ = borogrndZ[2] + 160;
			boroDir[i] = 0;
			nowBP[i] = 0;
			boro[i].vel = 0.0;
			boro[i].velChanged();
			boro[i].legLAngle = boro[i].legRAngle = 0;
			boro[i].alpha = boro[i].ganma = 0;
			boro[i].beta = Math.PI / 2;
			boro[i].isRestoreAlpha = boro[i].isRestoreGanma = false;
			boro[i].transRoll = boro[i].longiRoll = 0;
			boroStatus[i] = 0;
			isBoroGoal[i] = false;
			boro[i].mdlY[0] = Boro.iniMdlY[0];
			boro[i].mdlY[1] = Boro.iniMdlY[1];
			// Leg angles were zeroed just above, so sin is 0 and cos is 1. The feet then sit
			// straight below the hips, legLength lower.
			boro[i].mdlX[2] = Boro.iniMdlX[2] - boro[i].legLength * Math.sin(boro[i].legLAngle);
			boro[i].mdlY[2] = Boro.iniMdlY[2] - boro[i].legLength * Math.cos(boro[i].legLAngle);
			boro[i].mdlX[3] = Boro.iniMdlX[3] - boro[i].legLength * Math.sin(boro[i].legRAngle);
			boro[i].mdlY[3] = Boro.iniMdlY[3] - boro[i].legLength * Math.cos(boro[i].legRAngle);
			boro[i].mdlX[8] = Boro.iniMdlX[8] - boro[i].legULength * Math.sin(boro[i].legLAngle);
			boro[i].mdlX[9] = Boro.iniMdlX[9] - boro[i].legULength * Math.sin(boro[i].legRAngle);

			for (int j2 = 0; j2 < gates; j2++) {
				isCleared[i][j2] = false;
				strCleared[i][j2] = "";
			}

			lblBP0[i].setText("\u25b2");
			// The map scale is 0.05, so 20 world units make one map pixel. The 3 px offset nearly
			// centres the 8 px marker.
			lblBP[i].setLocation((int) (mapCX + boro[i].CX * 0.05 - 3), (int) (mapCY + boro[i].CZ * 0.05 - 3));
			lblRankNo[i].setVisible(false);
			lblBTValue[i].setVisible(false);
		}

		// The arrow starts at the first gate's Z position.
		arrow.CZ = gate[0].CZ;
		arrow.beta = Math.PI / 2;
		arrow.vtxPos();

		Projector.alpha = 0;
	    prjAlpha = 0;
		Projector.beta = Math.PI / 2;
		Projector.ganma = -eyeDepression;
		// Rotates the relative eye offset by the selected boro's heading. With beta = π/2, the eye
		// lands at (CX, CY + 160, CZ + 400). This needs the boro positions set above, and selB
		// must be a valid boro index.
		double sinBeta = Math.sin(boro[selB].beta);
		double cosBeta = Math.cos(boro[selB].beta);
		Projector.eyeX = eyeRelX * cosBeta + eyeRelZ * sinBeta + boro[selB].CX;
		Projector.eyeY = eyeRelY + boro[selB].CY;
		Projector.eyeZ = eyeRelX * (-sinBeta) + eyeRelZ * cosBeta + boro[selB].CZ;

		// The screen is rebuilt only after all angles and the eye position are set.
		Projector.setScrn();


		isPrologue = false;
	}

	// 以上　MainPanel クラス内　初期設定


	private void changePanelSize(boolean isEnlarge) {
	    Font f = new Font("SansSerif", Font.BOLD, 12);
	    FontMetrics fm = getFontMetrics(f);

		fm.stringWidth("L\u2190Gravity\u2192W");
		fm.getHeight();
		fm.stringWidth("S\u2190Image Size\u2192L");
		fm.getHeight();
		mapCX = stageWValue + 50;
		// Places the map so that the ground edge extgrndZ[2] falls exactly at stageHValue.
		mapCY = (int) (stageHValue - extgrndZ[2] * 0.05);

		iBuff = createImage(stageW, stageH);
		gBuff = iBuff.getGraphics();

		iLocPnl = createImage(100, stageHValue);
		gLocPnl = iLocPnl.getGraphics();
		gLocPnl.setColor(new Color(102, 153, 0));
		gLocPnl.fillRect(0, 0, 100, stageHValue);
		gLocPnl.setColor(new Color(136, 136, 170));
		gLocPnl.drawRect((int) (50 + borogrndX[0] * 0.05), (int) (mapCY + borogrndZ[0] * 0.05), (int) ((borogrndX[1] - borogrndX[0]) * 0.05), (int) ((borogrndZ[2] - borogrndZ[0]) * 0.05));
		gLocPnl.setColor(new Color(0, 204, 221));
		for (int i = 0; i < gates; i++) {
			gLocPnl.drawLine(50 - (int) (gate[i].HW * 0.05), mapCY + (int) (gate[i].CZ * 0.05),
					50 + (int) (gate[i].HW * 0.05), mapCY + (int) (gate[i].CZ * 0.05));
		}

	 	for(int i = 0; i < boros; i++) {
			lblBP[i].setBounds(mapCX, mapCY + (int) ((160 + extgrndZ[2]) * 0.05), 8, 8);
			// The start markers are 12 px apart and centred on mapCX. With 4 boros they span mapCX
			// - 24 to mapCX + 24.
			lblBP0[i].setBounds(mapCX - boros * 6 + i * 12, mapCY + (int) (extgrndZ[2] * 0.05) + 10, 12, 12);
			lblBPNo[i].setBounds(mapCX - boros * 6 + i * 12, mapCY + (int) (extgrndZ[2] * 0.05) + 22, 12, 12);

			lblRankNo[i].setBounds(rankDX, rankDY + 12 * i, 12, 12);
			lblBTValue[i].setBounds(rankDX + 16, rankDY + 12 * i, 56, 12);
		}

		opW = userPanelWIDTH - rbLeft - 72 - 20;
		opLeft = (rbLeft + 72 + 10 + userPanelWIDTH) / 2 - opW / 2;
		opTop = stageH;
		rbLeft = 10;
		rbTop = stageH + 1;
		btnReset.setBounds(rbLeft, rbTop, 72, 20);
		bgmLeft = rbLeft + 72 / 2 - 30;
		bgmTop = rbTop + 20;
		chkBGM.setBounds(bgmLeft, bgmTop, 60, 16);
		sbLeft = rbLeft + 72 / 2 - 30;
		sbTop = bgmTop + 16;
		chkSound.setBounds(sbLeft, sbTop, 60, 16);
		dateLeft = rbLeft + 72 / 2 - 30;
		dateTop = sbTop + 16 + 1;
		lblSelectBoro.setBounds(opLeft, opTop + 4, 60, 12);
		lstBoro.setBounds(opLeft, opTop + 18, 64, 56);
		btnUpdate.setBounds(opLeft + 170, opTop + 8, 40, 16);
		lblRecordPrev.setBounds(opLeft + 96, opTop + 8, 74, 16);
		lblScorePrev.setBounds(opLeft + 96, opTop + 24, 58, 16);
		lblSValuePrev.setBounds(opLeft + 96 + 58, opTop + 24, 56, 16);
		lblTimePrev.setBounds(opLeft + 96, opTop + 40, 58, 16);
		lblTValuePrev.setBounds(opLeft + 96 + 58, opTop + 40, 56, 16);
		lblRankPrev.setBounds(opLeft + 96, opTop + 56, 58, 16);
		lblRValuePrev.setBounds(opLeft + 96 + 58, opTop + 56, 56, 16);
		lblScore.setBounds(opLeft + 96 + 120, opTop + 8, 74, 20);
		lblSValue.setBounds(opLeft + 96 + 194, opTop + 8, 70, 20);
		lblTime.setBounds(opLeft + 96 + 120, opTop + 28, 74, 20);
		lblTValue.setBounds(opLeft + 96 + 194, opTop + 28, 40, 20);
		lblTUnit.setBounds(opLeft + 96 + 234, opTop + 28, 30, 20);
		lblColChange.setBounds(userPanelWIDTH - 176, userPanelHEIGHT - 54, 40, 12);
		lstTarget.setBounds(userPanelWIDTH - 188, userPanelHEIGHT - 40, 80, 36);
		sBarR.setBounds(userPanelWIDTH - 104, userPanelHEIGHT - 34, 100, 10);
		sBarG.setBounds(userPanelWIDTH - 104, userPanelHEIGHT - 24, 100, 10);
		sBarB.setBounds(userPanelWIDTH - 104, userPanelHEIGHT - 14, 100, 10);

		giSX = stageWValue + 40;
		gi0X = giSX - 7;
		gi1X = giSX + 13;
		giCX = stageWValue - 40;
		// Both caps apply in turn, so giCX always ends at stageWValue - 53.
		if(giCX > stageWValue - 33) {
			giCX = stageWValue - 33;
		}
		if(giCX > stageWValue - 53) {
			giCX = stageWValue - 53;
		}
		startLeft = giSX - 40;
		giSY = stageHValue - 23;
		gi1Y = giSY - 26;
		gi0Y = gi1Y - 24;
		startTop = giSY - 11;
		int[] tempX = { startLeft, startLeft + 80, startLeft + 80,
						startLeft };
		int[] tempY ={ startTop, startTop, startTop + 23,
						startTop + 23 };
		polyBtnStart = new Polygon(tempX, tempY, 4);
		gcx = stageWValue / 2;
		gcy = stageHValue / 2;

		stageW = stageWValue;
		stageH = stageHValue;

		gbIniY = stageH - 37;
	 	int[] tempX2 = { 0, stageW - 1, stageW - 1, 0 };
	 	int[] tempY2 = { 0, 0, stageH - 1, stageH - 1 };
		polyScrn = new Polygon(tempX2, tempY2, 4);
		stageSize = stageW * stageH;
			
		pixAll = new int[stageSize];
		pixBack = new int[stageSize];
	 	pixSky = new int[stageSize];
	 	for(int y = 0; y < stageH; y++) {
	 		for(int x = 0; x < stageW; x++) {
	 			// 各成分は 255 で頭打ち
	 			int r = (int)((stageH - y / 2) * 0.6);
	 			int g = (int)((stageH * 2 - y) * 0.2);
	 			int b = (int)((stageH - y) * 0.4);
	 			pixBack[ y * stageW + x] = (r < 255 ? r : 255) << 16
	 							| (g < 255 ? g : 255) << 8
	 							| (b < 255 ? b : 255);
	 			pixSky[ y * stageW + x] = 0x88aaff;
	 		}
	 		// Colour depends only on the row, so the first pixel of the middle row stands for the
	 		// whole row.
	 		if(y == stageH / 2) boroBCol = pixBack[ y * stageW];
	 	}


		// The 24-bit masks match the r << 16 | g << 8 | b packing used for the pixel arrays. Pixel
		// updates reach m_off only while pixAll is this same array, so a new array needs a new
		// source.
		source = new MemoryImageSource(stageW, stageH, new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff), pixAll, 0, stageW);
		source.setAnimated(true);
		source.setFullBufferUpdates(true);
		m_off = createImage(source);

		isSizeChange = false;

		// componentResized always passes true here, so every resize saves the properties.
		if(isEnlarge) setCookie();
	}

	public void componentHidden(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentResized(ComponentEvent e) {
		// Raised before the rebuild; changePanelSize clears it once the new buffers exist.
		isSizeChange = true;
		// Sizes are floored at 500 x 400. The stage leaves 100 px on the right for the map and 80
		// px below for the controls.
		userPanelWIDTH = getSize().width < 500  ? 500 : getSize().width;
		stageWValue = userPanelWIDTH - 100;
		userPanelHEIGHT = getSize().height < 400 ? 400 : getSize().height;
		stageHValue = userPanelHEIGHT - 80;
	    changePanelSize(true);
	}

	public void adjustmentValueChanged(AdjustmentEvent ae) {
		// Splits the stored colour into 0..255 channels. Only the moved scrollbar replaces its
		// channel.
		int[] tempCol = { bodyCol[targetObj] >> 16 & 0xff,
						bodyCol[targetObj] >> 8 & 0xff,
						bodyCol[targetObj] & 0xff };

		if (ae.getSource() == sBarR) {
			tempCol[0] = sBarR.getValue();
		} else if (ae.getSource() == sBarG) {
			tempCol[1] = sBarG.getValue();
		} else if (ae.getSource() == sBarB) {
			tempCol[2] = sBarB.getValue();
		}
		// Scrollbar values above 255 would spill into the neighbouring channel when repacked.
		bodyCol[targetObj] = tempCol[0] << 16 | tempCol[1] << 8 | tempCol[2];
		// Elements 5, 8 and 9 share the body colour.
		boro[targetObj].elem[5].col = boro[targetObj].elem[8].col
		= boro[targetObj].elem[9].col = bodyCol[targetObj];
		lblBP[targetObj].setForeground(new Color(tempCol[0], tempCol[1], tempCol[2]));
		lblBP0[targetObj].setForeground(new Color(tempCol[0], tempCol[1], tempCol[2]));
		lblBPNo[targetObj].setForeground(new Color(tempCol[0], tempCol[1], tempCol[2]));

		lblBTValue[targetObj].setBackground(new Color(tempCol[0], tempCol[1], tempCol[2]));

		// 文字色は背景色の反転色
		lblBTValue[targetObj].setForeground(new Color(~tempCol[0] & 0xff, ~tempCol[1] & 0xff, ~tempCol[2] & 0xff));
		//プロパティを cookie に保存 (boro の色変更)
		setCookie();
		// Returns keyboard focus to the panel so that its key listener keeps receiving keys after
		// a control is used.
		requestFocusInWindow();
	}

	public void actionPerformed(ActionEvent ae) {
	 	if (ae.getSource() == btnReset) {	// リセットが要求された時
			isResetClicked = true;
		} else if (ae.getSource() == btnUpdate) {	// update が押された時
			getCookie();
			String str;
			str = c_score > 0 ? Integer.toString(c_score) : "no data";
			lblSValuePrev.setText(str);
			if(c_time > 0) {
				// c_time is in hundredths of a second. 1234 shows as 12″34, and 1205 shows as
				// 12″05 with the padded zero.
				str = c_time % 100 < 10 ? Integer.toString(c_time / 100) + "\u2033" + "0" + Integer.toString(c_time % 100)
										: Integer.toString(c_time / 100) + "\u2033" + Integer.toString(c_time % 100);
			} else {
				str = "no data";
			}
			lblTValuePrev.setText(str);
			// Shows the rank as (c_rank + 1) out of c_gboros, e.g. c_rank 0 and c_gboros 4 give
			// "１／４". c_gboros must be at most 9 to index rankStr.
			str = c_time > 0 && c_rank > -1 && c_gboros > c_rank
				? rankStr[c_rank + 1] + "\uff0f" + rankStr[c_gboros] : "no data";
			lblRValuePrev.setText(str);
		}
		requestFocusInWindow();
	}

}
