import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.util.Random;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JPanel;

public class MainPanel extends JPanel
	implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener {

	/**
	 * Fullwidth digits 0 to 9, so rankStr[i] is the fullwidth form of digit i.
	 */
	private final String[] rankStr={"\uFF10","\uFF11","\uFF12","\uFF13","\uFF14"
			,"\uFF15","\uFF16","\uFF17","\uFF18","\uFF19"};

	//Test変数群
	private double testAlpha;
	private boolean isTest;

	//Panel上のコンポーネント群
	private Checkbox chkBGM,chkSound;
	private Button btnReset,btnUpdate;
	private Label lblRecordPrev,lblScorePrev,lblSValuePrev,lblTimePrev,lblTValuePrev,lblRankPrev,lblRValuePrev;
	private Label lblScore,lblSValue,lblTime,lblTValue,lblTUnit,lblColChange;
	private List lstTarget;
	private Scrollbar sBarR,sBarG,sBarB;
	private final int sBarMaxValue = 256;
	private Label lblSelectBoro;
	private List lstBoro;

	private Polygon polyScrn;				//ステージ画面 ポリゴン
	private final double mapScale=0.05;
	private int mapCX;
	private int mapCY;
	private int giCX;							//GameInfo Center X
	private int gi0X,gi1X,giSX;			//GameInfo Size
	private int giCY;							//GameInfo Center Y
	private int gi0Y,gi1Y,giSY;			//GameInfo Size
	private Polygon polyBtnStart;
	private int[] pixAll;
	private MemoryImageSource source;
	private int[][] elemStartIndex;
	private int[] belongToBoro,belongToElem;
	private int legLStartIndex;			//R-01〜02xy
	private int legRStartIndex;			//R-03〜04xy
	private int gateStartIndex;			//G-XY
	private int signalStartIndex;	//S-01〜02xy
	private int shipStartIndex;			//S-H
	private int[] dustStartIndex;		//D-0 xy
	private int[] explStartIndex;		//E-0 xy
	private int[] cloudStartIndex;	//C-0 xy
	private int objs,objDisp[],objDistance[];
	private boolean[] objVisible;
	private ObjDepth[] oDepth;

	/**
	 * Each of the three ray components is ±1/√3, so (rayL, rayM, rayN) is a unit vector.
	 */
	private final double rayL=1/ (Math.sqrt(3));
	private final double rayM=-1/ (Math.sqrt(3));
	private final double rayN=-1/ (Math.sqrt(3));
	private final double pi=3.141592653589793;
	/**
	 * Radians per degree; multiply a degree count by this before passing it to Math.sin or
	 * Math.cos.
	 */
	private final double deg1=pi/180;

	private final SignalBox[] sigBox=new SignalBox[2];
	private int gates=10,redGate;					//フェンスの数
	private Gate[] gate;
	private final int gateSpan=400;
	private final int gateCol=0xbbbb;
	private final int gateColH=0xffff;
	private final int maxboros=8;
	private final int[] bodyCol=new int[maxboros];
	private int boros=4;
	private int preboros;
	private Boro[] boro;
	private int[] boroDir;
	private boolean[][] isCleared;
	private boolean[] isContiBeta;
	private double[] finishBeta;
	private boolean[] isBoroGoal;

	//デフォ-…《xxx-01》
	//選択-…《xxx-02》
	//現在位置-00《xxx-00》
	//ライバル位置-N《xxx-N》
	private Label[] lblBP,lblBP0,lblBPNo;
	private Label[] lblRankNo;
	private Label[] lblBTValue;
	private int[] boroStatus;		//-1：コース外、0：Pause状態　　1：並進状態　　2：後進状態
	private boolean[] isBoroMoving;
	private int[] nowBP;		//計測ステージ　0...計測なし　-1...ゴール済み 1...1st進行... etc
	private int[] timeRecord;
	private String[] strTimeRecord;
	private int boroBCol;
	private String[][] strCleared;
	private int rankCount;
	private int[] ranking;
	private int[] boroRank;			//②各ボロの順位

	private int selB,newSelB;

	private int rankDX=600,rankDY=100;
	private boolean isWinner;

	//グランド指標用
	private final int[] extgrndX=new int[4];
	private final int[] extgrndY=new int[4];
	private final int[] extgrndZ=new int[4];
	private Polygon extground;

	private final int[] borogrndX=new int[4];
	private final int[] borogrndY=new int[4];
	private final int[] borogrndZ=new int[4];
	private Polygon boroground;

	private Polygon[] plgGateBoro;		//gateと自分のボロだけのポリゴンを表示

	private int targetObj;

	private boolean isEyeUnderGrnd;
	private final int iniEyeRelX = -400;
	private final int iniEyeRelY = 160;				//自記水平面上から何ピクセル離れているか
	private final int iniEyeLen = 400;
	private final double iniEyeDepression=0.20;
	private int eyeRelX=iniEyeRelX,eyeRelY=iniEyeRelY,eyeRelZ=0;
	private double eyeDepression=iniEyeDepression;				//水平面下を向く割合　0.0・・・水平　　1.0・・・真下向き
	private boolean isEyeRelXChange,isEyeRelYChange,isEyeDepressionChange,isEyeLenChange;

	private AirShip ship = new AirShip();		
	private double shipTX,shipTZ;	//着地点
	private double shipBetaV;			//飛行船の方向 進行方向がZ軸を０°とする
	private double shipVel;				//飛行船の速度　(m/s) = shipVel*(0.01/deltaT)
	private double properShipVel;	//エンジン再燃焼後の飛行船速度
	private boolean isShipGo,isShipReached,isShipOnCourse,isShipOnCircle;
	private int shipStatus;				//0：発進前旋回　1…滑空　2…着地中旋回　3…着地完了
	private int shipTurnDir;			//1：右旋回　-1：左旋回
	private final int shipCircleR = 2000;
	double shipTurnedAngle;

	private boolean isBirdsEye=false;
	private boolean isDispShip=true;

	//地面への車の落下
	private boolean[] isPaintedOnGrnd;
	private boolean[] isPaintedOnObj;

	//車種別のスリップ判定（列数=boros）
	private boolean[] isCarSlip,isSlipMode;		//スリップ角がある一定以上の場合　→ 車種≠Dual
	private boolean[] isCarSpinning;					//スリップ角がさらに大きい場合　　→ 車種≠D,A
	private boolean[] isCarAx,isAxMode;				//A...Axle

	private boolean
		isKeyLeft,isKeyRight,isKeyUp,isKeyDown,isKeyControl,isKeyB
		,isKeyAlt,isKeySpace,isKeyNumber,isKeyShift,isKeyX,isKeyZ;
	private int keyNumber;
	private boolean isSound,isBGM,isResetClicked,isPrologue,isAppRunning,isMeasureTime;

	//ゲームの状態遷移を表す
	private int gameStatus;
	private final int gameBeginning = 1;
	private final int gameBegun = 2;
	private final int gameOver = 3;
	private final int gameIdle = 4;

	//車の滞空時間の定式化のために必要
	private final double Gravity = 19.6;
	private final double TimeDelta = 1;
	private final int maxJumpHeight = 160;
	/**
	 * Launch speed that just reaches maxJumpHeight, from v = sqrt(2gh): sqrt(2*19.6*160) =
	 * sqrt(6272) ≈ 79.2, truncated to 79.
	 */
	private final int maxVY0 = (int)Math.sqrt(2*Gravity*maxJumpHeight);

	//アプレット用 背景 画像 色データ、 Event System-1
	private int[] pixBack,pixSky;
	private final int skyCol = 0x88aaff;

	//アプレット用 ゲームガイド Boro 画像データ、 Event System-2
	private int[][] pixGameBoroX=new int[8*9][],pixGameBoroY=new int[8*9][],pixGameBoroCol=new int[8*9][];
	private final int imgGBW=238,imgGBH=37;	   //9*37だから後は自動的に決まる(仮)

	//アプレット用 ゲーム情報1,2 画像データ、 Event System-3、4
	private int[] pixGInfo0,pixGInfo1;
	private final int gInfo0W=67,gInfo0H=12,gInfo1W=107,gInfo1H=13;

	//アプレット用 ゲームStart画像データ、 Event System-5、6
	private int[] pixStart;
	private final int startW = 80,startH = 23;
	private int startLeft,startTop;	//左上の描画基準点

	//アプレット用 Go系画像データ、 Event System-7
	private int[][] pixGo = new int[4][];
	private final int[] goW={121,19,36,35},goH={70,61,61,61};

	//アプレット用、D視点専用画像データ
	private int[][][] pixDViewCol=new int[8][][];	//8台分
	private int[][][] pixDViewX=new int[8][][];		//正像座標
	private int[][][] pixDViewY=new int[8][][];

	//Engine to Ensine を表すDust、 Event System-8
	private final int maxDusts = 6;							//一つの車から飛ぶ最多ほこり数を表す
	private boolean[] isDust;
	private boolean[] isDustInc;
	private int[] dustCount;
	private int[] dusts;								//ほこりの数
	private int[][] dustSize;							//ほこりの大きさ
	private int[][] dustR;								//ほこりの半径
	private double[] dustBlur;						//ほこりのぼかし強度(字面は大あれ小あれ)
	private double[][] dustPPR,dustCX,dustCY,dustCZ;	//ほこりの描画半径、仮想系でのみ考えられる車中心座標
	private double[] dustIniX,dustIniY,dustIniZ;	//ほこり蓄積初期中心座標

	//背景の雲、 Event System-9
	private int clouds;
	private int[] cloudElems,cloudElemBelongTo;
	private int[][] cloudX,cloudY,cloudZ,cloudR,cloudCol;
	private int[][] cloudSX,cloudSY,cloudSR;


	private Thread m_th=null;
	private Image m_off;

	private int stageW;									//ステージ画面 長さ
	private int stageWValue;
	private int stageH;									//ステージ画面 高さ
	private int stageHValue;
	private int stageSize;
	private int gbIniY;									//ゲームガイドBoroの描画開始位置（Y座標）
	private int gcx,gcy;								//ステージ画面上の回転中心座標

	private final int rightSpaceW=100;				//コンポーネント守備範囲の幅

	private int m_wait=24;							// 中断時間

	//コンポーネント関係
	private final int rbW=72,rbH=20,bgmW=60,bgmH=16,sbW=60,sbH=16
			,dateW=60,dateH=24,opH=80;
	private int opW;
	private int rbLeft,rbTop,bgmLeft,bgmTop,sbLeft,sbTop,dateLeft,dateTop,opLeft,opTop;
	private Image iDate;
	private Graphics gDate;
	private Image iLocPnl,iBuff;
	private Graphics gLocPnl,gBuff;
	private ArrowFace arrow;

	private boolean isLoaded=false;

	private long m_lastTime,startTimeCount,begunTime,endTime;
	private long timeCount;

	private int startCountDown;
	private long preMSec;
	private long nowMSec=0;

	//ゴール順の順位を表す
	private int[] score;
	
	private AudioClip boroland;
	private AudioClip boroonbox;
	private AudioClip borolaunch;
	private AudioClip ashiotol;
	private AudioClip ashiotor;
	private AudioClip scrnbox;	//画面遷移
	private AudioClip boro_bump;
	private AudioClip car_hill;
	private AudioClip car_land;	
	private AudioClip car_car;
	private AudioClip race_start;
	private AudioClip race_finish;
	private AudioClip	car_corn;
	private AudioClip	car_beacon;
	private AudioClip	car_rock;
	private AudioClip	car_ax0;
	private AudioClip	car_ax1;
	private AudioClip	rappa;
	private AudioClip[] race;
	private AudioClip[] bururu;
	private AudioClip[] engine_start;
	private AudioClip[] car_slip;
	private boolean[] isRaceSound;
	
	/**
	 * This one Random is shared by every MainPanel instance.
	 */
	private static final Random rand = new Random();

	private final Projector PRJ = new Projector();

	private int NLimit;
	private int ELimit;
	private int SLimit;
	private int WLimit;
	private final int shipStartX = 0;
	/**
	 * Field initialisers run in declaration order, and SLimit is still 0 at this point, so
	 * shipStartZ is always 0 whatever SLimit is later set to.
	 */
	private final int shipStartZ = SLimit;

	private double prjAlpha;				//y-axisCwRotAngle

	private int c_BGM=1,c_Sound=1,c_score,c_time,c_rank,c_gboros;
	private boolean isSizeChange;	
	
	public static int PanelWIDTH,userPanelWIDTH;	//TMP
	public static int PanelHEIGHT,userPanelHEIGHT; //TMP

	private Thread thread,thisThread;	
	
	public MainPanel() {
		super();
		DisplayMode mode = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDisplayMode();
		// PanelWIDTH and PanelHEIGHT are static, so every new MainPanel overwrites them with
		// values taken from the default screen's current display mode.
		PanelWIDTH = mode.getWidth() - 16;
		PanelHEIGHT = mode.getHeight() - 40;	
		getCookie();
		// The preferred size and the actual size use userPanelWIDTH/HEIGHT as they stand after
		// getCookie().
		setPreferredSize(new Dimension(userPanelWIDTH,userPanelHEIGHT));
		setSize(userPanelWIDTH, userPanelHEIGHT);
		// init() runs before the thread starts, so the listeners, the button, the clips and the
		// MIDI data exist before run() begins.
		init();
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void paintComponent( Graphics g ){
		super.paintComponent(g);
		if(isLoaded){
			// While a size change is in progress, nothing but the cleared background is drawn.
			if(!isSizeChange){
				// Once the selected boro has reached the goal, iBuff is drawn instead of the live
				// off-screen image m_off.
				if(isBoroGoal[selB])	{
					g.drawImage(iBuff,0,0,this );
				}
				else {
					g.drawImage(m_off,0,0,this );
				}
				g.drawImage(iDate,dateLeft,dateTop,this );
				g.drawImage(iLocPnl,stageW,0,this );
			}
		}
		else	{
			g.clearRect(0,0,userPanelWIDTH,userPanelHEIGHT);
			g.setFont(new Font("SansSerif",Font.BOLD,24));
			g.setColor(Color.BLUE);
			// drawString places the baseline start at the panel centre, so the text begins at the
			// centre rather than being centred on it.
			g.drawString("Loading image...",userPanelWIDTH/2,userPanelHEIGHT/2);

		}
	}

	public void init() {
		System.out.println("ver 2.00");
		Projector.eyeLen=iniEyeLen;

		this.setBackground(new Color(102, 153, 0));	//rgb:(102,153,0)
				
		this.addMouseListener( this );
		this.addKeyListener(this);

		this.addComponentListener(this);

		// With a null layout, components appear only where setBounds or setLocation puts them.
		this.setLayout(null);

		btnReset=new Button("Reset");
		btnReset.setBackground(new Color(170, 238, 255));		//rgb(170,238,255)
		add(btnReset);
		btnReset.addActionListener(this);

		{
			// A RuntimeException from any one clip skips every clip after it in this block. Those
			// fields stay null, and the clips loaded before it are kept.
			try	{
				boro_bump = (AudioClip)Applet.newAudioClip(getClass().getResource("sounds/bump.wav"));
				boroland= (AudioClip)Applet.newAudioClip(getClass().getResource("sounds/boroland.au"));
				borolaunch= (AudioClip)Applet.newAudioClip(getClass().getResource("sounds/borolaunch.au"));
				ashiotol= (AudioClip)Applet.newAudioClip(getClass().getResource("sounds/ashiotol.au"));
				ashiotor= (AudioClip)Applet.newAudioClip(getClass().getResource("sounds/ashiotor.au"));
				car_car=(AudioClip)Applet.newAudioClip(getClass().getResource("sounds/car_car.au"));
				race_start=(AudioClip)Applet.newAudioClip(getClass().getResource("sounds/start.au"));
				race_finish=(AudioClip)Applet.newAudioClip(getClass().getResource("sounds/finish.au"));
				car_beacon=(AudioClip)Applet.newAudioClip(getClass().getResource("sounds/car_beacon.au"));
			}catch(RuntimeException e)	{
				e.printStackTrace();
			}
		}

		String[] files={"d-hamabe.mid","sports.mid"};	
		for(int i=0;i<files.length;i++)	{
			// Each MIDI file has its own try, so a failure on one file does not stop the next file
			// from loading.
			try	{
				MidiEngine.load("midis/"+files[i]);
			}	catch (MidiUnavailableException e) {
				e.printStackTrace();
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void setCloud() {
		int NearClouds,mode,runLen;
		double angle;

		clouds=10;
		// Only the first two clouds (indices 0 and 1) are near clouds; indices 2 to 9 are the
		// eight far clouds.
		NearClouds=clouds-8;				//近く ... + 遠く

		cloudElems = new int[clouds];
		cloudSX = new int[clouds][];cloudSY = new int[clouds][];cloudSR = new int[clouds][];
		cloudX = new int[clouds][];cloudY = new int[clouds][];cloudZ = new int[clouds][];
		cloudCol = new int[clouds][];cloudR = new int[clouds][];
		for(int idx=0;idx<clouds;idx++)	{
			if(idx<NearClouds)	{
				// A near cloud has intRand(10)+10 puffs. Every puff array for this cloud is sized
				// from this count.
				cloudElems[idx]=intRand(10)+10;

				cloudSX[idx]=new int[cloudElems[idx]];
				cloudSY[idx]=new int[cloudElems[idx]];
				cloudSR[idx]=new int[cloudElems[idx]];

				cloudX[idx]=new int[cloudElems[idx]];
				cloudY[idx]=new int[cloudElems[idx]];
				cloudZ[idx]=new int[cloudElems[idx]];

				cloudCol[idx]=new int[cloudElems[idx]];
				cloudR[idx]=new int[cloudElems[idx]];

				cloudX[idx][0]=intRand(20000)-10000;
				cloudY[idx][0]=2000+intRand(400);
				cloudZ[idx][0]=intRand(20000)-10000;
				cloudR[idx][0] = intRand(40)+100;
				cloudCol[idx][0] = 0xffffff;
				mode=intRand(3);
				runLen=intRand(3)+1;
				// The first angle is in [-π/2, π/2), so the first run of a near cloud may head
				// steeply up or down.
				angle=rand.nextDouble()*Math.PI-Math.PI/2;

				for(int count_1 = 1; count_1<cloudElems[idx]; ) {
					int count_2=0;
					// Each step moves by the previous puff's radius, so every new puff is centred
					// on the edge of the one before it.
					int x = (int)(cloudR[idx][count_1-1]*Math.cos(angle));
					int y = (int)(cloudR[idx][count_1-1]*Math.sin(angle));
					switch( mode )	{
					case 0: 
						// The run also stops at the last element, so the final run can be shorter
						// than runLen.
						while( count_2<runLen && count_1!=cloudElems[idx]) {
							cloudX[idx][count_1]=cloudX[idx][count_1-1]+x;
							cloudY[idx][count_1]=cloudY[idx][count_1-1]+y;
							cloudZ[idx][count_1]=cloudZ[idx][count_1-1];
							cloudR[idx][count_1] = intRand(100)+100;
							cloudCol[idx][count_1]=0xffffff;
							count_1++;count_2++;
						}
						break;
					case 1:
						while( count_2<runLen && count_1!=cloudElems[idx]) {
							cloudX[idx][count_1]=cloudX[idx][count_1-1];
							cloudY[idx][count_1]=cloudY[idx][count_1-1]+y;
							cloudZ[idx][count_1]=cloudZ[idx][count_1-1]+x;
							cloudR[idx][count_1] = intRand(100)+100;
							cloudCol[idx][count_1]=0xffffff;
							count_1++;count_2++;
						}
						break;
					case 2: 
						while( count_2<runLen && count_1!=cloudElems[idx]) {
							cloudX[idx][count_1]=cloudX[idx][count_1-1];
							cloudY[idx][count_1]=cloudY[idx][count_1-1]+y;
							cloudZ[idx][count_1]=cloudZ[idx][count_1-1]-x;
							cloudR[idx][count_1] = intRand(100)+100;
							cloudCol[idx][count_1] = 0xffffff;
							count_1++;count_2++;
						}
						break;
					}
					// The modes alternate: a run along X (mode 0) is always followed by a run
					// along +Z or -Z (mode 1 or 2), and that run by another X run.
					if(mode==0) mode=intRand( 2 )+1;
					else mode=0;
					runLen=intRand( 3 )+1;

					// If the chain has dropped below the first puff, the next angle is in [0, π/4)
					// and points upward; otherwise it is in [-π/8, π/8).
					if(cloudY[idx][count_1-1]<cloudY[idx][0])	angle=( rand.nextDouble()*Math.PI/4);
					else angle=( rand.nextDouble()*Math.PI/4-Math.PI/8 );
				}
			}
			else	{
				// Every far cloud has a fixed 18 puffs, larger than near-cloud puffs (radius
				// offset 200 plus up to intRand(800)).
				cloudElems[idx]=18;

				cloudSX[idx]=new int[cloudElems[idx]];
				cloudSY[idx]=new int[cloudElems[idx]];
				cloudSR[idx]=new int[cloudElems[idx]];

				cloudX[idx]=new int[cloudElems[idx]];
				cloudY[idx]=new int[cloudElems[idx]];
				cloudZ[idx]=new int[cloudElems[idx]];

				cloudCol[idx]=new int[cloudElems[idx]];
				cloudR[idx]=new int[cloudElems[idx]];

				// Far clouds rotate through the north, east, south and west sides, 20000 beyond
				// the limit on that side, giving two clouds per side. This reads NLimit, ELimit,
				// SLimit and WLimit, which stay 0 until they are assigned.
				switch( (idx-NearClouds)%4 )	{
				case 0:
					// The spread along the side grows with k = idx-NearClouds. The multiplication
					// happens before the division, so for k = 0 the offset is always 0.
					cloudX[idx][0]=intRand(2000)*(idx-NearClouds)/4;
					cloudZ[idx][0]=NLimit-20000;
					break;
				case 1:
					cloudX[idx][0]=ELimit+20000;
					cloudZ[idx][0]=intRand(2000)*(idx-NearClouds)/4;
					break;
				case 2:
					cloudX[idx][0]=intRand(2000)*(idx-NearClouds)/4;
					cloudZ[idx][0]=SLimit+20000;
					break;
				case 3:
					cloudX[idx][0]=WLimit-20000;
					cloudZ[idx][0]=intRand(2000)*(idx-NearClouds)/4;
					break;
				}
				cloudY[idx][0]=2000+intRand(200);
				cloudR[idx][0]=intRand(200)+200;
				cloudCol[idx][0]=0xffffff;
				// Mode is never reassigned inside the far-cloud loop, so each far cloud extends
				// only along X (even k) or only along Z (odd k).
				mode=(idx-NearClouds)%2;
				runLen=intRand( 3 )+1;
				angle=rand.nextDouble()*Math.PI/4-Math.PI/8;
				for(int count_1=1;count_1<cloudElems[idx];)	{
					int count_2=0;
					int x = (int)(cloudR[idx][count_1-1]*Math.cos(angle));
					int y = (int)(cloudR[idx][count_1-1]*Math.sin(angle));
					switch( mode )	{
					case 0: 
						while( count_2<runLen && count_1!=cloudElems[idx])	{
							cloudX[idx][count_1]=cloudX[idx][count_1-1]+x;
							cloudY[idx][count_1]=cloudY[idx][count_1-1]+y;
							cloudZ[idx][count_1]=cloudZ[idx][count_1-1];
							cloudR[idx][count_1]=intRand(800)+200;
							cloudCol[idx][count_1]=0xffffff;
							count_1++;count_2++;
						}
						break;
					case 1:
						while( count_2<runLen && count_1!=cloudElems[idx])	{
							cloudX[idx][count_1]=cloudX[idx][count_1-1];
							cloudY[idx][count_1]=cloudY[idx][count_1-1]+y;
							cloudZ[idx][count_1]=cloudZ[idx][count_1-1]+x;
							cloudR[idx][count_1]=intRand(800)+200;
							cloudCol[idx][count_1]=0xffffff;
							count_1++;count_2++;
						}
						break;
					}
					runLen=intRand(3)+1;
					// This keeps a far cloud inside a 400-high band above its first puff: below
					// the band it steers up, above the band it steers down, and inside the band it
					// stays about level.
					if( cloudY[idx][count_1-1]<cloudY[idx][0] )	{
						angle=( rand.nextDouble()*Math.PI/4);
					} else if( cloudY[idx][count_1-1]>cloudY[idx][0]+400 )	{
						angle=(-rand.nextDouble()*Math.PI/4);
					} else	{
						angle=(rand.nextDouble()*Math.PI/4-Math.PI/8);
					}
				}
			}
		}

	}

}
