/*
 * Runs a 3D walking race of boros through a line of gates, drawn in software into the pixel buffer
 * pixAll, which a MemoryImageSource turns into the panel's image. The constructor loads saved
 * settings with getCookie, calls init and starts a thread whose run method builds the widgets and
 * image tables, then loops once per frame. Each pass applies flags set by the listeners, steers
 * and moves every boro through moveBoro and chCleared, projects faces, dust, hit flashes and
 * clouds into the slot space laid out by setStartIndex, then sorts and paints them. setCookie
 * saves the settings to info.txt whenever they change.
 */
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
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/* 表示パネルクラス */
//	プレビュー・操作パネルクラス
public class MainPanel extends JPanel
	implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener {

	/**
	 * Full-width digits zero to nine. The previous-rank text is built as rankStr[c_rank + 1] + "／"
	 * + rankStr[c_gboros], so a stored rank 0 out of 4 boros shows as "１／４". Both indexes must
	 * stay within 0..9.
	 */
	private final String[] rankStr={"\uFF10","\uFF11","\uFF12","\uFF13","\uFF14"
			,"\uFF15","\uFF16","\uFF17","\uFF18","\uFF19"};

	//Test変数群
	private double testAlpha;
	/**
	 * testAlpha is stepped by 0.1 with Q and W, and isTest is flipped by T in keyPressed.
	 */
	private boolean isTest;

	//Panel上のコンポーネント群
	private Checkbox chkBGM,chkSound;
	/**
	 * btnReset only raises isResetClicked for the frame loop. btnUpdate re-reads info.txt through
	 * getCookie and refreshes the previous-record labels.
	 */
	private Button btnReset,btnUpdate;
	/**
	 * Previous-record panel. It is filled once in run from c_score, c_time, c_rank and c_gboros as
	 * read by getCookie, and actionPerformed rewrites it when btnUpdate is pressed.
	 */
	private Label lblRecordPrev,lblScorePrev,lblSValuePrev,lblTimePrev,lblTValuePrev,lblRankPrev,lblRValuePrev;
	/**
	 * Current-race panel. lblSValue shows score[selB], and lblTValue shows whole seconds since
	 * begunTime while isMeasureTime is set; initStage clears both.
	 */
	private Label lblScore,lblSValue,lblTime,lblTValue,lblTUnit,lblColChange;
	/**
	 * lstTarget picks which boro the three colour sliders edit (targetObj); lstBoro picks the boro
	 * the player controls.
	 */
	private List lstTarget;
	/**
	 * Each slider edits one 8-bit channel of bodyCol[targetObj].
	 */
	private Scrollbar sBarR,sBarG,sBarB;
	/**
	 * An AWT Scrollbar with maximum 256 and visible amount 1 yields values 0..255, exactly one
	 * colour channel.
	 */
	private final int sBarMaxValue = 256;
	private Label lblSelectBoro;
	private List lstBoro;

	/**
	 * Rectangle covering the stage in screen pixels. Clouds, dust and faces are clipped against it
	 * before pixAll is written, and changePanelSize rebuilds it.
	 */
	private Polygon polyScrn;				//ステージ画面 ポリゴン
	/**
	 * Minimap scale in pixels per world unit: gates 400 units apart are drawn 20 pixels apart.
	 */
	private final double mapScale=0.05;
	/**
	 * Minimap origin in panel pixels, set by changePanelSize so that world x 0 sits in the middle
	 * of the strip right of the stage.
	 */
	private int mapCX;
	private int mapCY;
	/**
	 * Resting X of the three title strips. Depending on gameStatus, the strips slide 8 pixels per
	 * frame toward it or away from it.
	 */
	private int giCX;							//GameInfo Center X
	/**
	 * Current centre X of the ginfo0, ginfo1 and start strips; the Y fields below hold their rows.
	 */
	private int gi0X,gi1X,giSX;			//GameInfo Size
	private int giCY;							//GameInfo Center Y
	private int gi0Y,gi1Y,giSY;			//GameInfo Size
	/**
	 * Screen rectangle of the start strip. mouseClicked starts a countdown when a click lands
	 * inside it while the strip is at rest.
	 */
	private Polygon polyBtnStart;
	/**
	 * Stage frame buffer with one 0xRRGGBB int per pixel, row-major, so pixel (x, y) is pixAll[y *
	 * stageW + x].
	 */
	private int[] pixAll;                   // 画像のRGB値
	/**
	 * Image source wrapping pixAll. run calls newPixels after each frame so that m_off shows the
	 * new contents.
	 */
	private MemoryImageSource source;       // 書き込み用に準備したイメージソース

	/**
	 * elemStartIndex[b][e] is the first slot of element e of boro b in the shared object index
	 * space; the element's facets fill the following Fs slots.
	 */
	private int[][] elemStartIndex;
	/**
	 * Reverse maps from a facet slot to its boro and element. setStartIndex fills them and the
	 * painting dispatch in run reads them.
	 */
	private int[] belongToBoro,belongToElem;
	/**
	 * Start slots of the left legs, right legs, gates, signal boxes and ship. Each block follows
	 * the previous one with no gap, so run finds a slot's block by comparing it against these
	 * starts in order.
	 */
	private int legLStartIndex;			//R-01〜02xy
	private int legRStartIndex;			//R-03〜04xy
	private int gateStartIndex;			//G-XY
	private int signalStartIndex;	//S-01〜02xy
	private int shipStartIndex;			//S-H
	/**
	 * Per-boro start of its maxDusts dust slots.
	 */
	private int[] dustStartIndex;		//D-0 xy
	/**
	 * Per-boro single slot for the hit flash at the point returned by moveBoro.
	 */
	private int[] explStartIndex;		//E-0 xy
	/**
	 * Per-cloud start of its puff slots.
	 */
	private int[] cloudStartIndex;	//C-0 xy
	/**
	 * objs is the size of the shared index space. objDisp maps each slot to its object number
	 * (identity), and objDistance holds the last projected distance of each slot.
	 */
	private int objs,objDisp[],objDistance[];
	/**
	 * Marks the slots to draw this frame; each block's entries are recomputed before sorting.
	 */
	private boolean[] objVisible;
	/**
	 * Sort array of ObjDepth records, one per slot, refilled every frame.
	 */
	private ObjDepth[] oDepth;

	/**
	 * Light direction (1, -1, -1) scaled to unit length by 1/√3. paintFace shades faces against it
	 * and paintFace_s casts shadows along it.
	 */
	private final double rayL=1/ (Math.sqrt(3));  // 光線係数 小文字l
	private final double rayM=-1/ (Math.sqrt(3)); // 光線係数 m
	private final double rayN=-1/ (Math.sqrt(3)); // 光線係数 n
	private final double pi=Math.PI;
	/**
	 * Radians in one degree.
	 */
	private final double deg1=pi/180;


	/**
	 * Signal box [0] stands at the outer south edge and [1] at the outer north edge. Their lamp
	 * colours swap with the selected boro's direction.
	 */
	private final SignalBox[] sigBox=new SignalBox[2];
	/**
	 * redGate is the gate painted gateColH as the selected boro's next target, or -1 when there is
	 * none.
	 */
	private int gates=10,redGate;					//フェンスの数
	private Gate[] gate;
	/**
	 * Gate i sits at z = -i * 400, so ten gates span z 0 to -3600, with north toward negative z.
	 */
	private final int gateSpan=400;
	/**
	 * Normal gate colour, and the highlight colour for the next gate.
	 */
	private final int gateCol=0xbbbb;
	private final int gateColH=0xffff;
	/**
	 * Upper bound on boros. It is also the number of body colours stored and the cap applied to
	 * the saved boros count.
	 */
	private final int maxboros=8;
	/**body color**********/
	private final int[] bodyCol=new int[maxboros]; // ボロの外皮の色
	/**
	 * Number of boros in play, changed by Alt plus a digit.
	 */
	private int boros=4;              // 選手の数
	/**
	 * Boro count before the last change, so initObjs can remove the labels it added for that
	 * count.
	 */
	private int preboros;
	/**Boro*****************/
	private Boro[] boro;                // 選手
	/**
	 * Also decides which gate is next: northbound it is nowBP, southbound nowBP - 1.
	 */
	private int[] boroDir;              // 進む向き(0:北上 / 1:南下)
	/**
	 * Per boro and gate: whether the gate was passed in the current direction. Cleared at each
	 * turnaround and at the finish.
	 */
	private boolean[][] isCleared;      // 選手ごとの、ゲート通過かどうかの情報
	/**
	 * True while a boro is being turned toward finishBeta. run ends the turn once the remaining
	 * angle is smaller than one betaV step.
	 */
	private boolean[] isContiBeta; //for car-car collison
	/**
	 * Target heading for that turn, in radians 0..2π.
	 */
	private double[] finishBeta;
	/**
	 * Set when a boro comes back south after the turnaround during a race. Such boros are no
	 * longer steered toward the gates and cannot be selected.
	 */
	private boolean[] isBoroGoal;

	//デフォ-…《xxx-01》
	//選択-…《xxx-02》
	//現在位置-00《xxx-00》
	//ライバル位置-N《xxx-N》
	private Label[] lblBP,lblBP0,lblBPNo;
	/**
	 * Rank number labels, shown one per finished boro in finishing order.
	 */
	private Label[] lblRankNo;
	/**
	 * Finish time label per boro, placed in the ranking column at the row of its rank.
	 */
	private Label[] lblBTValue;
	/**
	 * The code assigns only 0 (on the ground) and 2 (in flight); any value below 2 takes the
	 * ground path in run and moveBoro.
	 */
	private int[] boroStatus;		//-1：コース外、0：Pause状態　　1：並進状態　　2：後進状態
	/**
	 * False while a boro is starting to walk and its legs are still spreading apart; true once
	 * they swing in antiphase.
	 */
	private boolean[] isBoroMoving;     // 選手のアニメーション状態(true:脚が交互に動いている)
	/**
	 * Number of gates passed northbound, 0..gates. Southbound it counts down again as gates are
	 * passed.
	 */
	private int[] nowBP;		//計測ステージ　0...計測なし　-1...ゴール済み 1...1st進行... etc
	/**
	 * Finish times in hundredths of a second, formatted into strTimeRecord as seconds, "″" and two
	 * digits.
	 */
	private int[] timeRecord;           // 記録用
	private String[] strTimeRecord;
	/**
	 * Background colour at mid-height. paintFace blends faces toward it as their weight falls;
	 * ship faces use skyCol instead.
	 */
	private int boroBCol;               // 選手の輪郭の色
	private String[][] strCleared;
	/**
	 * Number of boros finished in this race, which is also the rank index given to the next
	 * finisher.
	 */
	private int rankCount;
	private int[] ranking;
	/**
	 * Rank index of each boro, with 0 for the winner.
	 */
	private int[] boroRank;			//②各ボロの順位

	/**
	 * The list listener writes only newSelB. run copies it into selB at the top of a pass, so the
	 * switch happens between frames.
	 */
	private int selB,newSelB;

	/**
	 * Top-left of the ranking column, set in run near the stage's top-right corner.
	 */
	private int rankDX=600,rankDY=100;
	private boolean isWinner;

	//グランド指標用
	private final int[] extgrndX=new int[4];
	/**
	 * Outer ground rectangle, 400 units beyond the inner one on every side. Its x and z go into
	 * the polygon's x and y.
	 */
	private final int[] extgrndY=new int[4];
	private final int[] extgrndZ=new int[4]; // 外側地面
	private Polygon extground;

	/**
	 * Inner ground rectangle. It spans gate 0's width and runs from 800 north of the last gate to
	 * 800 south of gate 0.
	 */
	private final int[] borogrndX=new int[4];
	private final int[] borogrndY=new int[4];
	private final int[] borogrndZ=new int[4]; // 内側地面
	private Polygon boroground;
	
	//****** 壁 ******

	private Polygon[] plgGateBoro;		//gateと自分のボロだけのポリゴンを表示

	/**
	 * Index of the boro whose colour the sliders edit.
	 */
	private int targetObj;

	/**
	 * While true, the frame gets the flat sky fill and no shadows are cast.
	 */
	private boolean isEyeUnderGrnd;
	/**
	 * Initial camera offsets. eyeRelX is measured along the selected boro's heading, so -400 puts
	 * the eye 400 units behind it; eyeRelY is the height above it.
	 */
	private final int iniEyeRelX = -400;
	private final int iniEyeRelY = 160;				//自記水平面上から何ピクセル離れているか
	private final int iniEyeLen = 400;
	/**
	 * Initial downward tilt; the camera pitch is eased toward -eyeDepression.
	 */
	private final double iniEyeDepression=0.20;
	private int eyeRelX=iniEyeRelX,eyeRelY=iniEyeRelY,eyeRelZ=0;
	/**
	 * Changed in steps of 0.01 by Shift+M and Shift+N and held within ±π/2.
	 */
	private double eyeDepression=iniEyeDepression;				//水平面下を向く割合　0.0・・・水平　　1.0・・・真下向き
	/**
	 * Set while a Shift camera key changes a value. The matching key release saves the settings
	 * once and clears the flag.
	 */
	private boolean isEyeRelXChange,isEyeRelYChange,isEyeDepressionChange,isEyeLenChange;

	/**
	 * Airship that flies circuits above the course, drawn as 188 faces.
	 */
	private AirShip ship = new AirShip(); // 空中艦		
	/**
	 * Current target point of the airship on the ground plane.
	 */
	private double shipTX,shipTZ;	//着地点
	/**
	 * Turning rate added to ship.beta each frame.
	 */
	private double shipBetaV;			//飛行船の方向 進行方向がZ軸を０°とする
	/**
	 * Speed in world units per frame; moveShip moves it one unit per frame toward properShipVel.
	 */
	private double shipVel;				//飛行船の速度　(m/s) = shipVel*(0.01/deltaT)
	private double properShipVel;	//エンジン再燃焼後の飛行船速度
	private boolean isShipGo,isShipReached,isShipOnCourse,isShipOnCircle;	// 空中艦の進行方向フラグ
	/**
	 * moveShip's state: 0 heading for the target, 1 gliding past it, 2 circling, 3 turning toward
	 * the next target.
	 */
	private int shipStatus;				//0：発進前旋回　1…滑空　2…着地中旋回　3…着地完了
	/**
	 * Direction of the circle in state 2, taken from the sign of the bearing error when the circle
	 * starts.
	 */
	private int shipTurnDir;			//1：右旋回　-1：左旋回
	/**
	 * Radius that turns the circling speed into an angular rate.
	 */
	private final int shipCircleR = 2000;
	/**
	 * Angle turned so far in the current circle; a full 2π ends the circle.
	 */
	double shipTurnedAngle;

	/**
	 * Lets small distant faces pass the size cull. It is set when eyeRelY goes above 400 and by
	 * Shift+B.
	 */
	private boolean isBirdsEye=false;
	/**
	 * Toggled by F. When false, the ship is neither moved nor drawn.
	 */
	private boolean isDispShip=true;

	//地面への車の落下
	private boolean[] isPaintedOnGrnd;// 地上に描画されたかどうかの判定フラグ
	private boolean[] isPaintedOnObj;

	//車種別のスリップ判定（列数=boros）
	private boolean[] isCarSlip,isSlipMode;		//スリップ角がある一定以上の場合　→ 車種≠Dual
	private boolean[] isCarSpinning;					//スリップ角がさらに大きい場合　　→ 車種≠D,A
	private boolean[] isCarAx,isAxMode;				//A...Axle

	/**
	 * Key state flags. keyPressed sets them, keyReleased clears them, and run reads them once per
	 * frame, so a key acts only on frames during which it is held.
	 */
	private boolean
		isKeyLeft,isKeyRight,isKeyUp,isKeyDown,isKeyControl,isKeyB
		,isKeyAlt,isKeySpace,isKeyNumber,isKeyShift,isKeyX,isKeyZ;
	/**
	 * Digit 1..8 from the last number key; Alt plus a digit makes it the new boros count.
	 */
	private int keyNumber;
	
	//****** サウンド ******
	private boolean isSound,isBGM,isResetClicked,isPrologue,isAppRunning,isMeasureTime;

	//ゲームの状態遷移を表す
	private int gameStatus;
	/**
	 * Game states: 0 before any race, 1 countdown, 2 racing, 3 just finished, 4 waiting after the
	 * finish with the title shown.
	 */
	private final int gameBeginning = 1;
	private final int gameBegun = 2;
	private final int gameOver = 3;
	private final int gameIdle = 4;

	//車の滞空時間の定式化のために必要
	private final double Gravity = 19.6;
	/**
	 * Gravity in world units per frame squared; flight uses VY = VY0 - Gravity * jumpTime.
	 */
	private final double TimeDelta = 1;
	private final int maxJumpHeight = 160;
	/**
	 * Largest jump speed from charging: (int)√(2 × 19.6 × 160) = (int)79.2 = 79, which rises about
	 * 159 units.
	 */
	private final int maxVY0 = (int)Math.sqrt(2*Gravity*maxJumpHeight);

	//アプレット用 背景 画像 色データ、 Event System-1
	private int[] pixBack,pixSky;
	/**
	 * Flat sky colour, used for pixSky and for the sky parts of split rows.
	 */
	private final int skyCol = 0x88aaff;

	//アプレット用 ゲームガイド Boro 画像データ、 Event System-2
	private int[][] pixGameBoroX=new int[8*9][],pixGameBoroY=new int[8*9][],pixGameBoroCol=new int[8*9][];
	/**
	 * Size of borogame.gif. run keeps its nonzero pixels relative to the centre and pre-rotates
	 * them into 72 frames.
	 */
	private final int imgGBW=238,imgGBH=37;	   //9*37だから後は自動的に決まる(仮)

	//アプレット用 ゲーム情報1,2 画像データ、 Event System-3、4
	private int[] pixGInfo0,pixGInfo1;
	/**
	 * Sizes of ginfo0.gif and ginfo1.gif as passed to getPixels.
	 */
	private final int gInfo0W=67,gInfo0H=12,gInfo1W=107,gInfo1H=13;

	//アプレット用 ゲームStart画像データ、 Event System-5、6
	private int[] pixStart;
	/**
	 * Size of start.gif. startLeft and startTop are the strip's top-left corner, used for
	 * polyBtnStart.
	 */
	private final int startW = 80,startH = 23;
	private int startLeft,startTop;	//左上の描画基準点

	//アプレット用 Go系画像データ、 Event System-7
	private int[][] pixGo = new int[4][];
	/**
	 * The Go images are indexed by startCountDown (3, 2, 1, 0) during the countdown and drawn
	 * bottom-centred.
	 */
	private final int[] goW={121,19,36,35},goH={70,61,61,61};

	//アプレット用、D視点専用画像データ
	private int[][][] pixDViewCol=new int[8][][];	//8台分
	/**
	 * Pre-rotated distant views, indexed [view][degree][pixel]: 360 rotations of each of the 8
	 * images.
	 */
	private int[][][] pixDViewX=new int[8][][];		//正像座標
	private int[][][] pixDViewY=new int[8][][];

	//Engine to Ensine を表すDust、 Event System-8
	private final int maxDusts = 6;							//一つの車から飛ぶ最多ほこり数を表す
	/**
	 * isDust turns the dust puffs on after a landing; isDustInc says whether the number of drawn
	 * puffs is rising or falling.
	 */
	private boolean[] isDust;
	private boolean[] isDustInc;
	private int[] dustCount;
	/**
	 * Number of puffs drawn this frame, copied from dustCount.
	 */
	private int[] dusts;								//ほこりの数
	/**
	 * World size of each puff; puffs after the first grow 20 percent per visible frame.
	 */
	private int[][] dustSize;							//ほこりの大きさ
	/**
	 * Screen radius of each puff: dustSize times its projection scale.
	 */
	private int[][] dustR;								//ほこりの半径
	/**
	 * Fade of the whole puff group. It starts at 1.0 and is multiplied by 0.8 each frame.
	 */
	private double[] dustBlur;						//ほこりのぼかし強度(字面は大あれ小あれ)
	/**
	 * World centres of the puffs, and their last projection scale.
	 */
	private double[][] dustPPR,dustCX,dustCY,dustCZ;	//ほこりの描画半径、仮想系でのみ考えられる車中心座標
	/**
	 * Landing point the puffs are spread around.
	 */
	private double[] dustIniX,dustIniY,dustIniZ;	//ほこり蓄積初期中心座標

	//背景の雲、 Event System-9
	private int clouds;
	/**
	 * Puffs per cloud and, for each puff slot, the cloud it belongs to.
	 */
	private int[] cloudElems,cloudElemBelongTo;
	/**
	 * World centre, radius and colour of each cloud puff.
	 */
	private int[][] cloudX,cloudY,cloudZ,cloudR,cloudCol;             // 雲の色
	/**
	 * Screen position and radius of each puff, filled during the visibility pass and read by
	 * paintCloud.
	 */
	private int[][] cloudSX,cloudSY,cloudSR;// 雲のスクリーンXY半径


	/**
	 * Cleared by stop; the frame loop checks thread instead.
	 */
	private Thread m_th=null;
	/**
	 * Image made from source, so it shows the contents of pixAll after each newPixels call.
	 */
	private Image m_off;

	/**
	 * stageW and stageH are the sizes the frame uses. The Value fields hold the size requested by
	 * a resize and are copied over in changePanelSize once the buffers are rebuilt.
	 */
	private int stageW;									//ステージ画面 長さ
	private int stageWValue;
	private int stageH;									//ステージ画面 高さ
	private int stageHValue;
	private int stageSize;
	/**
	 * Resting Y of the title sprite's centre, imgGBH above the stage bottom.
	 */
	private int gbIniY;									//ゲームガイドBoroの描画開始位置（Y座標）
	/**
	 * Stage centre. Projected coordinates are relative to it and are shifted by gcx and gcy before
	 * use.
	 */
	private int gcx,gcy;								//ステージ画面上の回転中心座標

	/**
	 * Width of the strip right of the stage that holds the minimap and ranking labels.
	 */
	private final int rightSpaceW=100;				//コンポーネント守備範囲の幅

	/**
	 * Target frame period in milliseconds for sleepThread: 24 during the intro and 80 once the
	 * game view starts.
	 */
	private int m_wait=24;							// 中断時間

	//コンポーネント関係
	private final int rbW=72,rbH=20,bgmW=60,bgmH=16,sbW=60,sbH=16
			,dateW=60,dateH=24,opH=80;
	/**
	 * Width of the bottom option area, derived in changePanelSize.
	 */
	private int opW;
	private int rbLeft,rbTop,bgmLeft,bgmTop,sbLeft,sbTop,dateLeft,dateTop,opLeft,opTop;
	/**
	 * Small image showing the date and time, redrawn every frame and painted below the Sound
	 * checkbox.
	 */
	private Image iDate;
	private Graphics gDate;
	/**
	 * iLocPnl holds the minimap drawn right of the stage. iBuff holds the stage with the finish
	 * message for a finished selected boro.
	 */
	private Image iLocPnl,iBuff;
	private Graphics gLocPnl,gBuff;
	/**
	 * Arrow on the ground pointing at the selected boro's next gate.
	 */
	private ArrowFace arrow;

	/**
	 * paintComponent shows a loading message until run has built everything and sets this flag.
	 */
	private boolean isLoaded=false;

	/**
	 * begunTime is when the race began and endTime when the selected boro finished; m_lastTime is
	 * the end of the previous sleep.
	 */
	private long m_lastTime,startTimeCount,begunTime,endTime;
	private long timeCount;

	/**
	 * Seconds left in the countdown, also used as the index into pixGo.
	 */
	private int startCountDown;
	private long preMSec;
	private long nowMSec=0;

	//ゴール順の順位を表す
	private int[] score;
	
	private AudioClip boroland;
	private AudioClip boroonbox;
	///audio関連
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
	 * Shared generator for intRand and the random angles.
	 */
	private static final Random rand = new Random();
	// 投影の為のクラスのインスタンスを生成

	private final Projector PRJ = new Projector(); // 投影・投影点データ計算クラス

	/**
	 * World bounds derived in initObjs from the outer ground: 1200 beyond it north and south, 1100
	 * east and west. The selected boro is clamped to them and the grid is drawn within them.
	 */
	private int NLimit;
	private int ELimit;
	private int SLimit;
	private int WLimit;
	private final int shipStartX = 0;
	/**
	 * Evaluated during field initialisation while SLimit still holds its default 0, so the ship
	 * starts at z 0.
	 */
	private final int shipStartZ = SLimit;

	/**
	 * Camera roll target carried between frames; run eases it and copies it into Projector.alpha.
	 */
	private double prjAlpha;				//y-axisCwRotAngle

	/**
	 * Values saved to and read from info.txt: the BGM and sound switches, and the score, time,
	 * rank and boro count of the selected boro's last finish. c_rank -1 means no rank.
	 */
	private int c_BGM=1,c_Sound=1,c_score,c_time,c_rank,c_gboros;
	/**
	 * Set by componentResized while the buffers are rebuilt. paintComponent and the frame body
	 * skip their work while it is set.
	 */
	private boolean isSizeChange;
    
    // dimensions for the Panel	
	
	public static int PanelWIDTH,userPanelWIDTH;	//TMP
	/**
	 * Screen size minus margins, the upper bound for the panel size. The user sizes come from
	 * info.txt and are clamped in getCookie.
	 */
	public static int PanelHEIGHT,userPanelHEIGHT; //TMP

	/**
	 * The frame loop keeps running while Thread.currentThread() is thread.
	 */
	private Thread thread,thisThread;	
	
	/**
	 * Sizes the panel from the display and the saved settings, then starts the game thread.
	 * getCookie must come before setPreferredSize because it sets userPanelWIDTH and
	 * userPanelHEIGHT and may overwrite bodyCol.
	 */
	public MainPanel() {
		super();
		DisplayMode mode = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDisplayMode();
		// A 1920 by 1080 display gives PanelWIDTH 1904 and PanelHEIGHT 1040.
		PanelWIDTH = mode.getWidth() - 16;
		PanelHEIGHT = mode.getHeight() - 40;	
		// Default body colours for the first four boros. The rest are white until info.txt or the
		// sliders change them.
		bodyCol[0] = (255<<16) | (102<<8) | 0;   // オレンジ
		bodyCol[1] = (255<<16) | (   0<<8) | 255;   // 紫
		bodyCol[2] = (255<<16) | (238<<8) | 255;    // 白
		bodyCol[3] = (136<<16) | (238<<8) | 170;    // 薄緑
		for (int i = 4; i < maxboros; i++) {
			bodyCol[i] = (255<<16) | (255<<8) | 255;
		}
		getCookie();
		setPreferredSize(new Dimension(userPanelWIDTH,userPanelHEIGHT));
		setSize(userPanelWIDTH, userPanelHEIGHT);
		init();
		// run waits until the panel is displayable, so the thread can be started here before the
		// frame shows the panel.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Paints the last finished frame: iBuff with the finish text when the selected boro has
	 * finished, otherwise m_off, plus the date image and the minimap at x = stageW. During a
	 * resize nothing is drawn because the images are being replaced. Before loading finishes, a
	 * text placeholder is shown.
	 */
	@Override
	public void paintComponent( Graphics g ){
		super.paintComponent(g);
		if(isLoaded){
			if(!isSizeChange){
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
			g.drawString("Loading image...",userPanelWIDTH/2,userPanelHEIGHT/2);

		}
	}

	/**
	 * Sets up the listeners, the reset button, the sound clips and the MIDI tracks; the other
	 * widgets are created in run.
	 */
	public void init() {
		System.out.println("ver 2.00");
		// Runs after getCookie, so a saved eye length is replaced by iniEyeLen here.
		Projector.eyeLen=iniEyeLen;

		this.setBackground(new Color(102, 153, 0));	//rgb:(102,153,0)
				
		this.addMouseListener( this );
		this.addKeyListener(this);

		this.addComponentListener(this);

		// With no layout manager, every component is placed by setBounds in changePanelSize.
		this.setLayout(null);

		btnReset=new Button("Reset");
		btnReset.setBackground(new Color(170, 238, 255));		//rgb(170,238,255)
		add(btnReset);
		btnReset.addActionListener(this);

		{
			// A runtime failure ends the block, so clips after the failing one are not loaded; the
			// printed trace is the only sign of it.
			try	{
				boro_bump = Applet.newAudioClip(getClass().getResource("sounds/bump.wav"));
				boroland= Applet.newAudioClip(getClass().getResource("sounds/boroland.au"));
				borolaunch= Applet.newAudioClip(getClass().getResource("sounds/borolaunch.au"));
				ashiotol= Applet.newAudioClip(getClass().getResource("sounds/ashiotol.au"));
				ashiotor= Applet.newAudioClip(getClass().getResource("sounds/ashiotor.au"));
				car_car=Applet.newAudioClip(getClass().getResource("sounds/car_car.au"));
				race_start=Applet.newAudioClip(getClass().getResource("sounds/start.au"));
				race_finish=Applet.newAudioClip(getClass().getResource("sounds/finish.au"));
				car_beacon=Applet.newAudioClip(getClass().getResource("sounds/car_beacon.au"));
			}catch(RuntimeException e)	{
				e.printStackTrace();
			}
		}

		// Loaded in this order. run later plays index 0 outside races and index 1 during a race.
		String[] files={"d-hamabe.mid","sports.mid"};	
		for(int i=0;i<files.length;i++)	{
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

	/**
	 * Generates ten clouds as chains of overlapping round puffs: two near the course at random
	 * spots, and eight far out beyond the limits on the four sides. Each new puff is offset from
	 * the previous one by that puff's radius along a random angle, and runs of one to three puffs
	 * alternate between stepping in x and stepping in z. Must run after initObjs, which sets the
	 * limits, and before setStartIndex, which sizes the index space from cloudElems.
	 */
	private void setCloud() {
		int NearClouds,mode,runLen;
		double angle;

		clouds=10;
		// 10 - 8 leaves two near clouds, indexes 0 and 1.
		NearClouds=clouds-8;				//近く ... + 遠く

		cloudElems = new int[clouds];
		cloudSX = new int[clouds][];cloudSY = new int[clouds][];cloudSR = new int[clouds][];
		cloudX = new int[clouds][];cloudY = new int[clouds][];cloudZ = new int[clouds][];
		cloudCol = new int[clouds][];cloudR = new int[clouds][];
		for(int idx=0;idx<clouds;idx++)	{
			if(idx<NearClouds)	{
				// Between 10 and 19 puffs.
				cloudElems[idx]=intRand(10)+10;

				cloudSX[idx]=new int[cloudElems[idx]];
				cloudSY[idx]=new int[cloudElems[idx]];
				cloudSR[idx]=new int[cloudElems[idx]];

				cloudX[idx]=new int[cloudElems[idx]];
				cloudY[idx]=new int[cloudElems[idx]];
				cloudZ[idx]=new int[cloudElems[idx]];

				cloudCol[idx]=new int[cloudElems[idx]];
				cloudR[idx]=new int[cloudElems[idx]];

				// Anchor puff anywhere within ±10000 in x and z, 2000..2399 high, with radius
				// 100..139.
				cloudX[idx][0]=intRand(20000)-10000;
				cloudY[idx][0]=2000+intRand(400);
				cloudZ[idx][0]=intRand(20000)-10000;
				cloudR[idx][0] = intRand(40)+100;
				cloudCol[idx][0] = 0xffffff;
				mode=intRand(3);
				runLen=intRand(3)+1;
				// Initial step direction between -90° and +90° from horizontal.
				angle=rand.nextDouble()*Math.PI-Math.PI/2;

				for(int count_1 = 1; count_1<cloudElems[idx]; ) {
					int count_2=0;
					// The step length equals the previous puff's radius: a radius-120 puff at
					// angle 30° moves the next one 103 across and 60 up.
					int x = (int)(cloudR[idx][count_1-1]*Math.cos(angle));
					int y = (int)(cloudR[idx][count_1-1]*Math.sin(angle));
					switch( mode )	{
					// Mode 0 steps in x, and modes 1 and 2 step in z in opposite senses; every
					// mode adds the vertical part.
					case 0: 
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
					// An x run is followed by a z run (mode 1 or 2), and a z run by an x run.
					if(mode==0) mode=intRand( 2 )+1;
					else mode=0;
					runLen=intRand( 3 )+1;

					// If the chain has sunk below its first puff, the next step points 0..45°
					// upward; otherwise it stays within ±22.5°.
					if(cloudY[idx][count_1-1]<cloudY[idx][0])	angle=( rand.nextDouble()*Math.PI/4);
					else angle=( rand.nextDouble()*Math.PI/4-Math.PI/8 );
				}
			}
			else	{
				// Far clouds have a fixed 18 puffs.
				cloudElems[idx]=18;

				cloudSX[idx]=new int[cloudElems[idx]];
				cloudSY[idx]=new int[cloudElems[idx]];
				cloudSR[idx]=new int[cloudElems[idx]];

				cloudX[idx]=new int[cloudElems[idx]];
				cloudY[idx]=new int[cloudElems[idx]];
				cloudZ[idx]=new int[cloudElems[idx]];

				cloudCol[idx]=new int[cloudElems[idx]];
				cloudR[idx]=new int[cloudElems[idx]];

				// (idx - 2) % 4 picks the side: 0 north, 1 east, 2 south, 3 west, each 20000
				// beyond the limit. The sideways offset intRand(2000) * k / 4, with k = idx - 2,
				// grows with k: k 0 sits at offset 0 and k 4 reaches up to 1999.
				switch( (idx-NearClouds)%4 )	{
				case 0:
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
				// Far puffs are larger: the anchor radius is 200..399 and the others 200..999.
				cloudR[idx][0]=intRand(200)+200;
				cloudCol[idx][0]=0xffffff;
				// Alternates x and z stepping by index parity; far clouds never use mode 2.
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
					// Keeps far chains within a 400-unit band above the anchor. Below it they turn
					// up to 45° upward; above the band, up to 45° downward.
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
   
    /**
     * Allocates every per-boro array for the current boros count, builds the boros, the gates with
     * their footprints, the ground rectangles and world limits, and the minimap and ranking
     * labels, and refills both boro lists. It needs lstTarget, lstBoro and the sliders created in
     * run. changePanelSize and setStartIndex must follow, since they use the arrays and labels
     * made here.
     */
    private void initObjs()	{		
    	
    	score = new int[boros];
    	boro = new	Boro[boros];
    	elemStartIndex = new int[boros][Boro.elems];
    	
    	dustStartIndex = new	int[boros];
    	explStartIndex = new int[boros];
 
        isDust = new boolean[boros];
        isDustInc = new boolean[boros];

        dustCount = new int[boros];
        
        dustBlur = new double[boros];
    	dustPPR = new	double[boros][maxDusts];
    	dustCX = new	double[boros][maxDusts];
    	dustCY = new	double[boros][maxDusts];
    	dustCZ = new	double[boros][maxDusts];
    	dustIniX = new	double[boros];
    	dustIniY = new	double[boros];
    	dustIniZ = new	double[boros];
		dustSize = new	int[boros][maxDusts];

        dustR = new	int[boros][maxDusts];
        dusts = new	int[boros];
    	
    	isBoroMoving = new boolean[boros];
        boroDir = new	int[boros];
    	nowBP = new	int[boros];
    	boroStatus = new int[boros];
    	isBoroGoal = new boolean[boros];
        
        timeRecord = new int[boros];
        strTimeRecord =	new String[boros];
    	ranking = new int[boros];
    	boroRank = new int[boros];
        isCleared = new boolean[boros][gates];
        strCleared = new String[boros][gates];
    	isContiBeta = new boolean[boros];
    	finishBeta = new	double[boros];
    	
    	Color senColor[] = new Color[boros];
    	Color senCor1[] = new Color[boros];
 
    	for (int b = 0; b < boros; b++) {
    		// Depth parameter 20, 18, 16, 14, 12 for boros 0..4. From boro 5 on, 20 - 2b drops
    		// below 12 and a random 12..21 is used.
    		int dep1 = 20-b*2;
    		if (dep1 < 12) dep1 = 12 + intRand(10); 
        	int[] param = new int[Boro.elems];
            param[3] = 0xff;		param[2] = 0xff;		param[1] = 0xff;	param[0] = 255;
        	param[4] = 0xaa4400;
        	// Slots 5, 8 and 9 take the body colour; these are the same elements that
        	// adjustmentValueChanged recolours.
        	param[5] = bodyCol[b];
            param[7] = param[6] = 39338;
            param[8] = param[9] = bodyCol[b];
        	boro[b] = new Boro( dep1, param);
            // for the Label color:
        	senColor[b] = new Color((bodyCol[b] >> 16) & 0xff, (bodyCol[b] >> 8) & 0xff, bodyCol[b] & 0xff);
        	// Inverting the bits of the body colour gives the text colour for the time label:
        	// orange 0xFF6600 gives 0x0099FF in the low 24 bits.
        	int colorC = ~bodyCol[b];
            senCor1[b] = new Color((colorC >> 16) & 0xff, (colorC >> 8) & 0xff, colorC & 0xff);
            }
    	
        gate = new Gate[gates];
        plgGateBoro = new Polygon[gates];

        for (int i = 0; i < gates; i++)	{
            // Gate i is centred on x 0 at z -i * 400.
            gate[i] =	new Gate(200, 60, 8, 0, 0,  -i * gateSpan, 0);            
            // Footprint in the x–z plane: the gate's half width HW and half depth HD, each
            // enlarged by 20. Boros inside it are pushed out or tested for gate contact.
            int temppX[] = {gate[i].CX - gate[i].HW -20, gate[i].CX + gate[i].HW +20,   gate[i].CX + gate[i].HW +20,  gate[i].CX - gate[i].HW -20}; 
            int temppZ[] = {gate[i].CZ - gate[i].HD -20, gate[i].CZ - gate[i].HD -20,   gate[i].CZ + gate[i].HD +20,  gate[i].CZ + gate[i].HD +20}; 
            plgGateBoro[i] = new Polygon(temppX, temppZ, 4);
        	}
        
        // Corners in the order north-west, north-east, south-east, south-west (north is negative
        // z). With ten gates, z runs from -3600 - 800 = -4400 to 0 + 800 = 800.
        borogrndX[0] = gate[0].CX - gate[0].HW;
        borogrndX[1] = gate[0].CX + gate[0].HW;
        borogrndX[2] = gate[0].CX + gate[0].HW;
        borogrndX[3] = gate[0].CX - gate[0].HW;
        borogrndY[0] = 0;
        borogrndY[1] = 0;
        borogrndY[2] = 0;
        borogrndY[3] = 0;
        borogrndZ[0] = gate[gates-1].CZ - 800;
        borogrndZ[1] = gate[gates-1].CZ - 800;
        borogrndZ[2] = gate[0].CZ + 800;
        borogrndZ[3] = gate[0].CZ + 800;
        
        boroground = new Polygon(borogrndX, borogrndZ, 4);
        
        // Same corner order, 400 further out: z runs from -4800 to 1200.
        extgrndX[0] = borogrndX[0] - 400;
        extgrndX[1] = borogrndX[1] + 400;
        extgrndX[2] = borogrndX[1] + 400;
        extgrndX[3] = borogrndX[0] - 400;
        extgrndY[0] = 0;
        extgrndY[1] = 0;
        extgrndY[2] = 0;
        extgrndY[3] = 0;
        extgrndZ[0] = borogrndZ[0] - 400;
        extgrndZ[1] = borogrndZ[0] - 400;
        extgrndZ[2] = borogrndZ[2] + 400;
        extgrndZ[3] = borogrndZ[2] + 400;
        extground = new Polygon(extgrndX, extgrndZ, 4);
        
        // With the default gates, NLimit is -6000 and SLimit 2400.
        NLimit = extgrndZ[0] - 1200;
        SLimit = extgrndZ[2] + 1200;
        ELimit = extgrndX[2] + 1100;
        WLimit = extgrndX[0] - 1100;

        // On the first call the label arrays are still null, and the NullPointerException ends the
        // attempt quietly.
        for (int c = 0; c < preboros; c++) {
    		try {
    				remove(lblBP[c]);
    				remove(lblBP0[c]);
    				remove(lblBPNo[c]);
    				
    				remove(lblRankNo[c]);
    				remove(lblBTValue[c]);
    				
    		} catch (NullPointerException ee) {
    		}
    	}
    	
    	// New labels for the current count; changePanelSize gives them their bounds.
    	lblBP = new Label[boros];
    	lblBP0 = new Label[boros];
    	lblBPNo = new Label[boros];
    	lblRankNo = new Label[boros];
    	lblBTValue = new Label[boros];
  
   	 for (int b = 0; b < boros; b++) {
		lblBP[b] = new Label("●", Label.CENTER);
		lblBP[b].setFont(new Font("SansSerif", Font.PLAIN, 8));
		lblBP[b].setForeground(senColor[b]);   
        add(lblBP[b]);        
        lblBP0[b] = new Label("▲", Label.CENTER);
		lblBP0[b].setFont(new Font("SansSerif", Font.PLAIN, 12));
		lblBP0[b].setForeground(senColor[b]);   
        add(lblBP0[b]);
        lblBPNo[b] = new Label( Integer.toString(b), Label.CENTER);
		lblBPNo[b].setFont(new Font("SansSerif", Font.PLAIN, 12));
		lblBPNo[b].setForeground(senColor[b]);                  
        add(lblBPNo[b]);
        lblRankNo[b] = new Label( Integer.toString(b+1)+".", Label.RIGHT);
		lblRankNo[b].setFont(new Font("SansSerif", Font.PLAIN, 12));
		lblRankNo[b].setBackground( new Color(0x004444));                
		lblRankNo[b].setForeground( new Color(0xffffff));                
        add(lblRankNo[b]);
        lblRankNo[b].setVisible(false);
        lblBTValue[b] = new Label("", Label.RIGHT );
		lblBTValue[b].setBackground(senColor[b]);
		lblBTValue[b].setForeground(senCor1[b]);
		lblBTValue[b].setFont(new Font("SansSerif", Font.PLAIN, 12));
        add(lblBTValue[b]);
        lblBTValue[b].setVisible(false);
            }
        
        // Refills both lists with one entry per boro and clamps the selections: if selB was 5 and
        // boros drops to 3, selB becomes 2. newSelB is set as well, so run sees no pending change.
        for (int i = lstTarget.getItemCount() - 1; i > -1; i--)	lstTarget.remove(i);
        for (int i = 0; i < boros; i++)	lstTarget.add("boro " + i, i);        
		int itemNum = lstTarget.getItemCount();
		if (targetObj > itemNum - 1) targetObj = itemNum - 1;
		lstTarget.select(targetObj);
    	lstTarget.makeVisible(targetObj);
    	// The sliders show the channels of the current target's colour.
    	sBarR.setValue((bodyCol[targetObj] >> 16)	& 0xff);
    	sBarG.setValue((bodyCol[targetObj] >> 8)	& 0xff);
    	sBarB.setValue(bodyCol[targetObj]	& 0xff);
        for (int i = lstBoro.getItemCount() - 1; i > -1; i--)	lstBoro.remove(i);
        for (int i = 0; i < boros; i++)	lstBoro.add("boro " + i, i);        
		int itemNum2 = lstBoro.getItemCount();
		if (selB > itemNum2 - 1) selB = itemNum2 - 1;
		newSelB = selB;
		lstBoro.select(selB);
    	lstBoro.makeVisible(selB);
    	
    }

    /**
     * Lays out the shared object index space in a fixed order: boro element facets, left legs,
     * right legs, gates, both signal boxes, the ship, dust puffs, one hit flash per boro and all
     * cloud puffs. The painting dispatch in run compares each slot against these starts in the
     * same order, so a new block must be added here and there together. Needs the boros from
     * initObjs and cloudElems from setCloud.
     */
    private void setStartIndex() {
    	int total = 0, d=0;
        
        for (int i = 0; i < boros; ++i)
            total += boro[i].totalElemFs;
        
        belongToBoro = new int[total];
        belongToElem = new int[total];

        d = 0;	// running absolute index over all facets
        // Each facet d records its boro and element, so a sorted slot leads straight back to its
        // face.
        for (int h = 0; h < boros; h++) {
            for (int i = 0; i < Boro.elems; i++) {
              elemStartIndex[h][i] = d;
                for (int j = 0;	j <	boro[h].elem[i].Fs;	j++) {
                	belongToBoro[d] = h;	belongToElem[d] = i;   d++;
                }
            }
        }

        // Left legs start right after the last facet of the last boro's element 9, and each boro
        // then gets Boro.legFs consecutive slots.
        legLStartIndex = elemStartIndex[boros-1][9] + boro[boros-1].elem[9].Fs;
        legRStartIndex = legLStartIndex + (Boro.legFs * boros);
        gateStartIndex = legRStartIndex + (Boro.legFs * boros);
 	
        // The signal boxes take 12 slots after all the gate faces.
        signalStartIndex= (gateStartIndex + Gate.Fs * gates) ;        
        shipStartIndex= signalStartIndex + 12 ;
        
        // 188 slots are reserved for the ship's polygons
        for (int h = 0; h < boros; h++) dustStartIndex[h] =	shipStartIndex + 188 + h * maxDusts;
        // One hit-flash slot per boro, after the last dust block.
        for (int h = 0; h < boros; h++) explStartIndex[h] = dustStartIndex[boros -1] + maxDusts + h; 
        cloudStartIndex = new int[clouds];
        cloudStartIndex[0] = explStartIndex[boros -1] + 1;

        // Counts all cloud puffs to size the slot-to-cloud map.
        total = 0;
        for (int i = 0;	i <	clouds;	i++)	{
           for (int j = 0;	j <	cloudElems[i];	j++)	{
                total = total + 1;
            }
        }
        cloudElemBelongTo = new int[total];
        
        for (int j = 0;	j <	cloudElems[0];	j++)	{
            cloudElemBelongTo[j] = 0;
        }
           
        // Each cloud starts right after the previous one: with 12 puffs in cloud 0 and 15 in cloud
        // 1, cloud 1 starts 12 slots after cloud 0 and cloud 2 starts 27 slots after it.
        d = cloudElems[0];
        for (int i = 1;	i <	clouds;	i++)	{
            cloudStartIndex[i] = cloudStartIndex[i-1] + cloudElems[i-1];
            for (int j = 0;	j <	cloudElems[i];	j++)	{
                cloudElemBelongTo[d] = i;
                d = d + 1;
            }
        }
        // The end of the last cloud gives the total slot count.
        objs = cloudStartIndex[clouds-1] + cloudElems[clouds -1];
        System.out.println(objs);
        
        // All per-slot arrays are reallocated, so visibility and distances from an earlier layout
        // are dropped.
        objDisp = new int[objs];
        objDistance = new int[objs];
        oDepth = new ObjDepth[objs];
        objVisible = new boolean[objs];
        
        for (int i = 0;	i < objs;	i++)	
         objDisp[i] = i;
    }    
    
    // Cookie保存
    void setCookie() {     // to save cookie       
        // Writes the settings as one comma-separated line of name=value pairs, overwriting
        // info.txt. getCookie ignores the names and reads the values by position, so the order,
        // the number of bodyCol entries (maxboros) and the comma after every value must stay as
        // written here.
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter("info.txt"));
            String strCookie = "";
            strCookie = strCookie + "width=" + Integer.toString(userPanelWIDTH)+ ",";
            strCookie = strCookie + "height=" + Integer.toString(userPanelHEIGHT)+ ",";
            strCookie = strCookie + "bgm=" + Integer.toString(c_BGM) + ",";
            strCookie = strCookie + "sound=" + Integer.toString(c_Sound) + ",";
            strCookie = strCookie + "eyeLen=" +  Integer.toString(Projector.eyeLen) + ",";
            strCookie = strCookie + "eyeX="+  Integer.toString(eyeRelX) + ",";
            strCookie = strCookie + "eyeY=" +  Integer.toString(eyeRelY) + ",";
            strCookie = strCookie + "eyeDepression=" +  Double.toString(eyeDepression) + ",";
            strCookie = strCookie + "selB=" + Integer.toString(selB) + ",";
            strCookie = strCookie + "boros=" + Integer.toString(boros) + ",";
           for (int i = 0; i < maxboros; i++){
            	strCookie = strCookie + "bodyCol" + i + "=" + Integer.toString(bodyCol[i]) + ",";
            }
            strCookie = strCookie + "score=" + Integer.toString(c_score) + ",";
            strCookie = strCookie + "time=" + Integer.toString(c_time) + ",";
            strCookie = strCookie + "rank=" + Integer.toString(c_rank) + ",";
            strCookie = strCookie + "gboros=" + Integer.toString(c_gboros) + ",";
            // The full line is echoed to standard output.
            System.out.println("SET=" + strCookie);
    		bw.write( strCookie);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError nc) {
          nc.printStackTrace();
        }
       // Gives keyboard focus back to the panel after the widget events that end up here.
       requestFocusInWindow(); 
    }

    // Cookie読み込み
    private void getCookie() {	    // to read cookie with FileReader
     // Reads info.txt line by line and parses the values by position, between each "=" and the
     // following ","; the last line read wins. A failure is printed and leaves the fields not yet
     // read at their previous values. The panel size is then clamped and the stage size derived.
     // Until a saved rank is read, -1 stands for no rank.
     c_rank = -1;
     try (BufferedReader br = new BufferedReader(new FileReader("info.txt"))) {
       String line;
       int startPos;
       int endPos;

       // Each search starts after the comma that ended the previous value, so the names in the
       // file are skipped, not checked.
       while ((line= br.readLine()) != null)    {
           startPos  = line.indexOf("=")+1;
           endPos = line.indexOf(",", startPos);
           userPanelWIDTH = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           userPanelHEIGHT = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_BGM = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_Sound = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           Projector.eyeLen = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           eyeRelX = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           eyeRelY = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           eyeDepression = Double.parseDouble(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           selB = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           boros = Integer.parseInt(line.substring(startPos, endPos));
           // A saved count above maxboros is reduced to 8.
           if (boros > maxboros) boros = maxboros;
           for (int i = 0; i < maxboros; i++){
               startPos  = line.indexOf("=", endPos)+1;
               endPos = line.indexOf(",", startPos);
               bodyCol[i] = Integer.parseInt(line.substring(startPos, endPos));
             }
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_score = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_time = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_rank = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_gboros = Integer.parseInt(line.substring(startPos, endPos));
      	   // Bird's-eye mode is restored from the saved eye height.
      	   isBirdsEye = (eyeRelY > 400);
           System.out.println("Get=" + line);
       }
       
     }  catch(NullPointerException ne) {
         ne.printStackTrace();
     }  catch (NoClassDefFoundError nc) {
         nc.printStackTrace();
     } catch (NumberFormatException nf) {
         nf.printStackTrace();
     } catch (Exception ee){
       // A missing info.txt also ends up here, leaving every field at its default.
       ee.printStackTrace();
     } 
// A width under 500 or wider than the screen becomes the screen width. A height under 400 or
// taller than the screen becomes half the screen height, for example 520 on a 1080-high display.
if (userPanelWIDTH < 500  || userPanelWIDTH > PanelWIDTH){
	  userPanelWIDTH =     PanelWIDTH;
     }
       
if ( userPanelHEIGHT< 400 || userPanelHEIGHT > PanelHEIGHT){
	  userPanelHEIGHT = PanelHEIGHT/2;
}
    // The stage is 100 narrower and 80 lower than the user size.
    stageW = stageWValue = userPanelWIDTH - rightSpaceW;
    // The stage is the panel minus the 80-pixel option strip at the bottom.
    stageH = stageHValue = userPanelHEIGHT - opH;
    requestFocusInWindow(); 
}

    /**
     * Builds the widgets, images and game objects once the panel is displayable, then runs the
     * frame loop. Setup order matters: the lists and sliders must exist before initObjs,
     * changePanelSize must run before the buffers are used, and setCloud must come before
     * setStartIndex. Each pass either plays the intro (isAppRunning false) or simulates and
     * renders one game frame. It then pushes pixAll to the image, updates the date, sleeps to hold
     * m_wait and repaints.
     */
    @Override
    public void run() {
        // createImage gives null until the panel is displayable, that is until Hurdle has added it
        // to the frame and packed it.
        while (!isDisplayable()) {
            // An interrupt while waiting ends the thread without building anything.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        stageH = stageHValue = userPanelHEIGHT - opH;
        stageW = stageWValue = userPanelWIDTH - rightSpaceW;

        // The first initObjs call then tries to remove labels for the current count; it finds none
        // and moves on.
        preboros = boros;

        stageH = userPanelHEIGHT - opH;
        // The ranking column starts 80 pixels left of the stage's right edge and 20 below its top.
        rankDX = userPanelWIDTH - rightSpaceW - 80;
        rankDY = 20;

        gcx = stageW / 2;
        gcy = stageH / 2;
        int[] xs = { 0, stageW - 1, stageW - 1, 0 };
        int[] ys = { 0, 0, stageH - 1, stageH - 1 };
        polyScrn = new Polygon(xs, ys, 4);

        // Checkbox states come from the saved c_BGM and c_Sound.
        isBGM = c_BGM > 0;
        chkBGM = new Checkbox("BGM", isBGM);
        chkBGM.setBackground(Color.YELLOW);
        add(chkBGM);
        chkBGM.addItemListener(this);

        isSound = c_Sound > 0;
        chkSound = new Checkbox("Sound", isSound);
        chkSound.setBackground(Color.YELLOW);
        add(chkSound);
        chkSound.addItemListener(this);

        // 日時表示用の画像
        iDate = createImage(dateW, dateH);
        gDate = iDate.getGraphics();
        // Border of the date image.
        gDate.drawRect(0, 0, 59, 23);
        lblSelectBoro = new Label("選手選択", Label.RIGHT);
        lblSelectBoro.setForeground(new Color(255, 255, 255));
        add(lblSelectBoro);
        lblSelectBoro.setFont(new Font("SansSerif", Font.BOLD, 12));

        lstBoro = new List();
        add(lstBoro);
        lstBoro.addItemListener(this);
        lstBoro.setFont(new Font("SansSerif", Font.PLAIN, 12));

        Font fbtn = new Font("SansSerif", Font.BOLD, 12);
        Color bbtn = new Color(51, 68, 68);
        Color fbtn2 = new Color(170, 170, 255);

        btnUpdate = new Button("更新");
        btnUpdate.setFont(fbtn);
        btnUpdate.setBackground(bbtn);
        btnUpdate.setForeground(fbtn2);
        add(btnUpdate);
        btnUpdate.addActionListener(this);

        lblRecordPrev = new Label("前回の記録", Label.CENTER);
        lblRecordPrev.setFont(fbtn);
        lblRecordPrev.setBackground(bbtn);
        lblRecordPrev.setForeground(fbtn2);
        add(lblRecordPrev);

        lblScorePrev = new Label("SCORE", Label.RIGHT);
        lblScorePrev.setFont(fbtn);
        lblScorePrev.setBackground(bbtn);
        lblScorePrev.setForeground(fbtn2);
        add(lblScorePrev);

        // A saved score of zero or less shows as blank.
        String strSPrev = (c_score > 0) ? Integer.toString(c_score) : "";
        lblSValuePrev = new Label(strSPrev, Label.RIGHT);
        lblSValuePrev.setFont(fbtn);
        lblSValuePrev.setBackground(bbtn);
        lblSValuePrev.setForeground(fbtn2);
        add(lblSValuePrev);

        lblTimePrev = new Label("経過時間", Label.RIGHT);
        lblTimePrev.setFont(fbtn);
        lblTimePrev.setBackground(bbtn);
        lblTimePrev.setForeground(fbtn2);
        add(lblTimePrev);

        String strTPrev;
        // c_time is in hundredths: 4507 gives 45 and 07, shown as "45″07".
        if (c_time > 0) {
            int prevSec = c_time % 100;
            if (prevSec < 10) {
                strTPrev = Integer.toString(c_time / 100) + "″0" + Integer.toString(prevSec);
            } else {
                strTPrev = Integer.toString(c_time / 100) + "″" + Integer.toString(prevSec);
            }
        } else {
            strTPrev = "";
        }
        lblTValuePrev = new Label(strTPrev, Label.RIGHT);
        lblTValuePrev.setFont(fbtn);
        lblTValuePrev.setBackground(bbtn);
        lblTValuePrev.setForeground(fbtn2);
        add(lblTValuePrev);

        lblRankPrev = new Label("順位", Label.RIGHT);
        lblRankPrev.setFont(fbtn);
        lblRankPrev.setBackground(bbtn);
        lblRankPrev.setForeground(fbtn2);
        add(lblRankPrev);

        // Shown only when a time exists and the saved rank fits the saved field size: rank 0 of 4
        // shows "１／４".
        String strRPrev = (c_time > 0 && c_rank > -1 && c_gboros > c_rank)
            ? rankStr[c_rank + 1] + "／" + rankStr[c_gboros] : "";
        lblRValuePrev = new Label(strRPrev, Label.CENTER);
        lblRValuePrev.setFont(fbtn);
        lblRValuePrev.setBackground(bbtn);
        lblRValuePrev.setForeground(fbtn2);
        add(lblRValuePrev);

        Font fbtn0 = new Font("SansSerif", Font.BOLD, 14);
        Color bbtn0 = new Color(34, 51, 68);
        Color fcol0 = new Color(170, 170, 255);

        lblScore = new Label("SCORE", Label.RIGHT);
        lblScore.setFont(fbtn0);
        lblScore.setBackground(bbtn0);
        lblScore.setForeground(fcol0);
        add(lblScore);

        lblSValue = new Label("", Label.RIGHT);
        lblSValue.setFont(fbtn0);
        lblSValue.setBackground(bbtn0);
        lblSValue.setForeground(fcol0);
        add(lblSValue);

        lblTime = new Label("経過時間", Label.RIGHT);
        lblTime.setFont(fbtn0);
        lblTime.setBackground(bbtn0);
        lblTime.setForeground(fcol0);
        add(lblTime);

        lblTValue = new Label("", Label.RIGHT);
        lblTValue.setFont(fbtn0);
        lblTValue.setBackground(bbtn0);
        lblTValue.setForeground(fcol0);
        add(lblTValue);

        lblTUnit = new Label("sec");
        lblTUnit.setFont(fbtn0);
        lblTUnit.setBackground(bbtn0);
        lblTUnit.setForeground(fcol0);
        add(lblTUnit);

        // 選手の色指定
        lblColChange = new Label("色変更", Label.RIGHT);
        lblColChange.setForeground(new Color(255, 255, 255));
        add(lblColChange);
        lblColChange.setFont(new Font("SansSerif", Font.BOLD, 10));

        lstTarget = new List();
        lstTarget.setBackground(new Color(170, 238, 255));
        add(lstTarget);
        lstTarget.addItemListener(this);
        lstTarget.setFont(new Font("SansSerif", Font.PLAIN, 10));

        // Value 0, visible amount 1, range 0..256, so the values run 0..255.
        sBarR = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, sBarMaxValue);
        sBarR.setBackground(new Color(255, 0, 0));
        add(sBarR);
        sBarR.addAdjustmentListener(this);
        sBarR.setUnitIncrement(1);
        sBarR.setBlockIncrement(4);
        sBarG = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, sBarMaxValue);
        sBarG.setBackground(new Color(0, 255, 0));
        add(sBarG);
        sBarG.addAdjustmentListener(this);
        sBarG.setUnitIncrement(1);
        sBarG.setBlockIncrement(4);
        sBarB = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, sBarMaxValue);
        sBarB.setBackground(new Color(0, 0, 255));
        add(sBarB);
        sBarB.addAdjustmentListener(this);
        sBarB.setUnitIncrement(1);
        sBarB.setBlockIncrement(4);

        // イメージ取得
        Image img = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/borogame.gif"));
        // Title sprite: the nonzero pixels of borogame.gif are kept, with coordinates relative to
        // the image centre so they can be rotated.
        int zw=imgGBW, zh=imgGBH;
        int[] pixZ = getPixels(img, zw, zh);
        int zcount = 0;
        int[] zx = new int[zw*zh];
        int[] zy = new int[zw*zh];
        int[] zcol = new int[zw*zh];
        // With 37 rows, i runs -18..17 and covers rows 0..35. With 238 columns, j runs -119..118
        // and covers all of them.
        for (int i = -zh/2; i < zh/2; i++) {
            for (int j = -zw/2; j < zw/2; j++) {
                if (pixZ[zw*(i+zh/2)+(j+zw/2)] != 0) {
                    zx[zcount] = j;
                    zy[zcount] = i;
                    zcol[zcount] = pixZ[zw*(i+zh/2)+(j+zw/2)];
                    zcount++;
                }
            }
        }
        pixGameBoroX = new int[72][zcount];
        pixGameBoroY = new int[72][zcount];
        pixGameBoroCol = new int[72][zcount];

        // 72 frames 5° apart: frame i is rotated (i - 36) × 5°, so frame 36 is upright and frame 0
        // is at -180°.
        for (int i = 0; i < 72; i++) {
            double theta = 5 * deg1 * (i - 36); // 5度刻み
            // Standard 2D rotation of each kept pixel, truncated to whole pixels.
            for (int j = 0; j < zcount; j++) {
                pixGameBoroX[i][j] = (int)(zx[j] * Math.cos(theta) - zy[j] * Math.sin(theta));
                pixGameBoroY[i][j] = (int)(zx[j] * Math.sin(theta) + zy[j] * Math.cos(theta));
                pixGameBoroCol[i][j] = zcol[j];
            }
        }

        // Read at the sizes declared in the fields; getPixels waits for each image to finish
        // loading.
        pixGInfo0 = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/ginfo0.gif")), gInfo0W, gInfo0H);
        pixGInfo1 = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/ginfo1.gif")), gInfo1W, gInfo1H);
        pixStart = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/start.gif")), startW, startH);
        // go0..go3, each at its own size from goW and goH.
        for (int i = 0; i < 4; i++) {
            img = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/go" + i + ".gif"));
            pixGo[i] = getPixels(img, goW[i], goH[i]);
        }
        img = null;

        // 遠景取得 n, e, s, w, nw, ne, sw, se
        Image[] dvImg = new Image[8];
        dvImg[0] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_n.gif"));
        dvImg[1] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_e.gif"));
        dvImg[2] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_s.gif"));
        dvImg[3] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_w.gif"));
        dvImg[4] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_nw.gif"));
        dvImg[5] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_ne.gif"));
        dvImg[6] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_sw.gif"));
        dvImg[7] = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/distantview_se.gif"));
        // Eight distant views: n, e, s, w, nw, ne, sw, se. The alpha byte is masked off so that
        // black pixels become 0 and are skipped as background, and each view is pre-rotated in
        // one-degree steps.
        for (int i = 0; i < 8; i++) {
            int[] pixDV = getPixels(dvImg[i]);
            for (int j = 0; j < pixDV.length; j++) {
                pixDV[j] &= 0x00FFFFFF;
            }
            // The size-free getPixels has already waited for the image, so these calls return its
            // loaded size.
            int ibufw = dvImg[i].getWidth(this);
            int ibufh = dvImg[i].getHeight(this);
            int icount2 = 0;
            int[] ix2 = new int[ibufw*ibufh];
            int[] iy2 = new int[ibufw*ibufh];
            int[] icol2 = new int[ibufw*ibufh];
            for (int k = -ibufh/2; k < ibufh/2; k++) {
                for (int l = -ibufw/2; l < ibufw/2; l++) {
                    if (pixDV[ibufw*(k+ibufh/2)+(l+ibufw/2)] != 0) {
                        ix2[icount2] = l;
                        iy2[icount2] = k;
                        icol2[icount2] = pixDV[ibufw*(k+ibufh/2)+(l+ibufw/2)];
                        icount2++;
                    }
                }
            }
            pixDViewX[i] = new int[360][icount2];
            pixDViewY[i] = new int[360][icount2];
            pixDViewCol[i] = new int[360][icount2];
            for (int j = 0; j < 360; j++) {
                // Frame j is rotated (j - 180)°, so frame 180 is unrotated.
                double theta2 = (Math.PI / 180) * (j - 180);
                for (int k = 0; k < icount2; k++) {
                    pixDViewX[i][j][k] = (int)(ix2[k] * Math.cos(theta2) - iy2[k] * Math.sin(theta2));
                    pixDViewY[i][j][k] = (int)(ix2[k] * Math.sin(theta2) + iy2[k] * Math.cos(theta2));
                    pixDViewCol[i][j][k] = icol2[k];
                }
            }
        }

        // initObjs needs the lists and sliders created above. changePanelSize then places its
        // labels and builds the stage buffers.
        initObjs();
        changePanelSize(false);
        setFocusable(true);

        // The start and goal markers both stand 40 south of the inner ground's south edge, with
        // angles π/2 and 3π/2. run draws one of them depending on the selected boro's direction.
        StartFace startF = new StartFace(0.0, 0, 0,
                                         borogrndZ[2] + 40, 0.0, Math.PI / 2, 0.0, 0xFFFFFF);
        GoalFace goalF = new GoalFace(0.0, 0, 0,
                                      borogrndZ[2] + 40, 0.0, 3 * Math.PI / 2, 0.0, 0xFFFFFF);

        // Arrow pointing at the next gate. run and chCleared move it along z and call vtxPos.
        arrow = new ArrowFace(1.5, 45, 0, 18, 0xFFFFFF);
        // Signal box [0] stands at the outer south edge and [1] at the outer north edge. Their
        // lamp colours are swapped when the selected boro turns round.
        sigBox[0] = new SignalBox(64, 32, 4, 8, 0, 200, extgrndZ[2],
                                  Math.PI / 2, 0x2288AA, 0xFF2222);
        sigBox[1] = new SignalBox(64, 32, 4, 8, 0, 200, extgrndZ[0],
                                  3 * Math.PI / 2, 0x2288AA, 0x22FF22);

        Font fontComment = new Font("SansSerif", Font.BOLD, 36);
        FontMetrics fm = getFontMetrics(fontComment);
        Font fdate = new Font("Dialog", Font.PLAIN, 11);
        // Medium date and time formats in the Japanese locale, for the date image.
        DateFormat df0 = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPANESE);
        DateFormat df1 = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.JAPANESE);
        gDate.setFont(fdate);

        // Rebuilds the stage buffer and its image source at the current stage size;
        // changePanelSize rebuilds them again after each resize.
        pixAll = new int[stageW * stageH];

        // 24-bit direct colour: each int is read as 0xRRGGBB and its top byte ignored.
        DirectColorModel cm
            = new DirectColorModel(24, 0xFF << 16, 0xFF << 8, 0xFF);
        source = new MemoryImageSource(stageW, stageH, cm, pixAll, 0, stageW);
        // With animation and full-buffer updates on, each newPixels call resends the whole of
        // pixAll.
        source.setAnimated(true);  // アニメーションにする
        source.setFullBufferUpdates(true);
        m_off = createImage(source);

        // The intro music starts before the intro plays.
        if (isBGM) {
            MidiEngine.play(0);
        }
        setCloud();
        setStartIndex();

        // State 0 is the pre-race state; initStage places the boros, gates, ship and camera.
        gameStatus = 0;
        initStage();

        // Grid cell bounds in 400-unit steps. With NLimit -6000 and SLimit 2400 they are -15 and
        // 7, the extra 1 taking in the south line; Java division truncates toward zero.
        int ibnd0 = NLimit / 400;
        int ibnd1 = SLimit / 400 + 1;
        int jbnd0 = WLimit / 400;
        int jbnd1 = ELimit / 400 + 1;
        System.gc();
        // sleepThread measures the first frame from here.
        m_lastTime = System.currentTimeMillis(); // 描画時間算出のための記録開始
        isLoaded = true;

        // 画面タイトル文字関連初期化
        giSX = -40; gi1X = -53; gi0X = -33;
        // First intro phase: the title sprite spins in while fading. The second phase slides the
        // strips away and starts the game.
        boolean isIntro1_0 = true;
        // boy is the Y of the title sprite. At -imgGBH, its height above row 0, it sits just above
        // the stage; gbIniY is its resting Y.
        int boy = stageH / 2, boroFrame = 0, cooldown = 0, prog = 0;
        // Set to 3 when the game starts or a race is reset; in state 0, a value above 1 brings the
        // title strips back.
        int runIntro = 0;

        requestFocusInWindow();

        Thread thisThread = Thread.currentThread();
        while (thisThread == thread) {
            // During a resize the frame body is skipped, but the loop still sleeps and repaints.
            if (!isSizeChange) {
                // 選手選択
                if (selB != newSelB) {
                    // The new selection is saved to info.txt at once.
                    selB = newSelB;
                    setCookie();
                    // During a race, the score label switches to the newly selected boro.
                    if (gameStatus == gameBegun) {
                        lblSValue.setText(Integer.toString(score[selB]));
                    }
                    // 赤かった Gate の色を戻す
                    if (redGate > -1) {
                        // gateCol is the normal colour and gateColH the highlight.
                        for (int i = 0; i < Gate.Fs; i++) {
                            // Returns the old target gate to its normal colour before the new one
                            // is chosen.
                            gate[redGate].col[i] = gateCol;
                        }
                    }
                    // 選んだ選手の方向に色を変える
                    if (boroDir[newSelB] == 0) {
                        // Northbound: the south lamp [0] turns green and the north lamp [1] red.
                        // The next gate is nowBP, or none after the last gate, in which case the
                        // arrow moves to the inner ground's north edge.
                        sigBox[0].scol = 0x22FF22;
                        sigBox[1].scol = 0xFF2222;
                        if (nowBP[newSelB] < gates) {
                            redGate = nowBP[newSelB];
                        } else {
                            redGate = -1;
                        }
                        arrow.beta = Math.PI / 2;
                        if (redGate > -1) {
                            arrow.CZ = gate[redGate].CZ;
                        } else {
                            arrow.CZ = borogrndZ[0];
                        }
                    } else {
                        // Southbound: the lamps are reversed. The next gate is nowBP - 1, or none
                        // at 0, in which case the arrow moves to the south edge.
                        sigBox[0].scol = 0xFF2222;
                        sigBox[1].scol = 0x22FF22;
                        if (nowBP[newSelB] > 0) {
                            redGate = nowBP[newSelB]-1;
                        } else {
                            redGate = -1;
                        }
                        arrow.beta = 3 * Math.PI / 2;
                        if (redGate > -1) {
                            arrow.CZ = gate[redGate].CZ;
                        } else {
                            arrow.CZ = borogrndZ[2];
                        }
                    }
                    if (redGate > -1) {
                        for (int i = 0; i < Gate.Fs; i++) {
                            gate[redGate].col[i] = gateColH;
                        }
                    }
                    arrow.vtxPos();
                }

                // Alt held while Reset is pressed triggers a full rebuild with new clouds.
                // Clearing isAppRunning then sends the loop to the intro branch.
                if (isKeyAlt && isResetClicked) {
                    isKeyAlt = false;
                    isResetClicked = false;
                    if (isBGM) {
                        MidiEngine.play(0);
                    }
                    // 初期化 (initObjs takes the current boros' labels off the panel)
                    preboros = boros;
                    // preboros is set first so that initObjs removes the current labels before
                    // replacing them.
                    initObjs();
                    changePanelSize(false);
                    setCloud();
                    setStartIndex();
                    gameStatus = 0;
                    initStage();
                    isAppRunning = false;
                }

                if (isAppRunning) {
                    // Per-boro hit-flash screen position and radius, gathered during movement and
                    // read by the painting dispatch.
                    int explX[] = new int[boros], explY[] = new int[boros], explR[] = new int[boros];
                    boolean explIsPainted[] = new boolean[boros];
                    // Background: sky and ground are split along the projected horizon unless the
                    // eye is below the ground.
                    if (!isEyeUnderGrnd) {
                        // カメラのパラメータを取得
                        Projector.alpha = prjAlpha;
                        Projector.setScrn();
                        // The horizon is computed only when the pitch is not exactly straight up
                        // or down.
                        if (abs(Projector.ganma) != Math.PI / 2) {
                            // 地平線の位置に応じて空と地面を塗り分ける
                            int zMin = -stageW / 2;
                            // The horizon lies eyeLen·tan(ganma) pixels from the stage centre
                            // vertically. Its end points at x = ±stageW/2 are rotated by the roll
                            // -alpha about the centre, giving (a, b) and (c, d).
                            double zMinX, zMinY;
                            zMinX = zMin;
                            zMinY = Projector.eyeLen * Math.tan(Projector.ganma);
                            double zMaxX, zMaxY, a, b;
                            zMaxX = -zMin;
                            zMaxY = zMinY;
                            a = Math.cos(-Projector.alpha)*zMinX-Math.sin(-Projector.alpha)*zMinY+gcx; // 左の座標
                            b = Math.sin(-Projector.alpha)*zMinX+Math.cos(-Projector.alpha)*zMinY+gcy;
                            double c = Math.cos(-Projector.alpha)*zMaxX-Math.sin(-Projector.alpha)*zMaxY+gcx; // 右の座標
                            double d = Math.sin(-Projector.alpha)*zMaxX+Math.cos(-Projector.alpha)*zMaxY+gcy;
                            double e, f, g;
                            // e is the horizon's slope, g its y at screen x 0 and f its y at x
                            // stageW. With no roll, eyeLen 400, pitch -0.2 and stageH 540, both
                            // ends lie at 270 + 400·tan(-0.2) ≈ 189, so e is 0 and g = f ≈ 189.
                            e = (b - d) / (a - c); // 左と右の座標によって表された線の傾き
                            g = e * (-a) + b; // 左端での地平線のy座標
                            f = e * (stageW - a) + b; // 右端での地平線のy座標
                            // The nine cases split on whether g and f lie above, on or below the
                            // stage, and Projector.reverse chooses which side of the line is sky.
                            // Rows lying wholly on one side are bulk-copied; split rows are filled
                            // per pixel from x = (i - g) / e.
                            if (g < 0) {
                                if (f < 0) {
                                    if (Projector.reverse) { // 青空
                                        // Where the sky covers the whole stage, pixSky is copied.
                                        // Where only part of the stage is sky, that part is
                                        // painted the flat colour skyCol instead.
                                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                    } else { // 地面
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                    }
                                } else if (f < stageH){
                                    if (Projector.reverse) {
                                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                        // Rows above f are split: from the horizon crossing to the
                                        // right edge they take the other side's pixels.
                                        for (int i = 0; i < f; i++) {
                                            for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                            }
                                        }
                                    } else {
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                        for (int i = 0; i < f; i++) {
                                            for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                pixAll[stageW * i + j] = skyCol;
                                            }
                                        }
                                    }
                                } else {
                                    // The horizon runs from above the top edge to below the
                                    // bottom. Whether it crosses mid-height left or right of
                                    // centre decides which side of each row gets the fill.
                                    if ((stageH / 2 - g) / e < stageW / 2) {
                                        if (Projector.reverse) {
                                            System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = 0; j < (i - g) / e; j++) {
                                                    pixAll[stageW * i + j] = skyCol;
                                                }
                                            }
                                        } else {
                                            System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = 0; j < (i - g)/e; j++) {
                                                    pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                                }
                                            }
                                        }
                                    } else {
                                        if (Projector.reverse) {
                                            System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                                }
                                            }
                                        } else {
                                            System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = skyCol;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (g < stageH) {
                                if (f < 0) {
                                    if (Projector.reverse) {
                                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                        for (int i = 0; i < g; i++) {
                                            for (int j = 0; j < (i - g) / e; j++) {
                                                pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                            }
                                        }
                                    } else {
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                        for (int i = 0; i < g; i++) {
                                            for (int j = 0; j < (i - g) / e; j++) {
                                                pixAll[stageW * i + j] = skyCol;
                                            }
                                        }
                                    }
                                } else if (f < stageH) {
                                    // Both ends are on screen. Rows above the higher end lie
                                    // wholly on one side, rows below the lower end wholly on the
                                    // other, and rows between are split per pixel. In the level
                                    // example above both bounds are 188, so the split loop runs no
                                    // rows and the top 188 rows are sky.
                                    int ibnd1p = (int)((g > f) ? f : g);
                                    int ibnd1m = (int)((g > f) ? g : f);
                                    if (Projector.reverse) {
                                        System.arraycopy(pixBack, 0, pixAll, 0, ibnd1m * stageW);
                                        System.arraycopy(pixSky, ibnd1m * stageW, pixAll, ibnd1m * stageW, stageH * stageW - (ibnd1m * stageW));
                                        if (g > f) {
                                            for (int i = ibnd1p; i < ibnd1m; i++) {
                                                for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = skyCol;
                                                }
                                            }
                                        } else {
                                            for (int i = ibnd1p; i < ibnd1m; i++) {
                                                for (int j = 0; j < (i - g) / e; j++) {
                                                    pixAll[stageW * i + j] = skyCol;
                                                }
                                            }
                                        }
                                    } else {
                                        // Not reversed: sky above the higher end, ground from
                                        // there down, and the wedge between the two ends gets
                                        // skyCol.
                                        System.arraycopy(pixSky, 0, pixAll, 0, ibnd1p * stageW);
                                        System.arraycopy(pixBack, ibnd1p * stageW, pixAll, ibnd1p * stageW, pixAll.length - (ibnd1p * stageW));
                                        if (g > f) {
                                            for (int i = ibnd1p; i < ibnd1m; i++) {
                                                // maxX keeps the fill inside the row when the
                                                // crossing lies past the right edge.
                                                double maxX = (((i - g) / e) < stageW) ? ((i - g) / e) : stageW;
                                                for (int j = 0; j < maxX; j++) {
                                                    pixAll[stageW * i + j] = skyCol;
                                                }
                                            }
                                        } else {
                                            for (int i = ibnd1p; i < ibnd1m; i++) {
                                                for (int j = ((i - g) / e < 0) ? 0 : (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = skyCol;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (Projector.reverse) {
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                        for (int i = (int)g; i < stageH; i++) {
                                            for (int j = 0; j < (i - g) / e; j++) {
                                                pixAll[stageW * i + j] = skyCol;
                                            }
                                        }
                                    } else {
                                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                        for (int i = (int)g; i < stageH; i++) {
                                            for (int j = 0; j < (i - g) / e; j++) {
                                                pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (f < 0) {
                                    if ((stageH / 2 - g) / e < stageW / 2) {
                                        if (Projector.reverse) {
                                            System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = 0; j < (i - g) / e; j++) {
                                                    pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                                }
                                            }
                                        } else {
                                            System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = 0; j < (i - g) / e; j++) {
                                                    pixAll[stageW * i + j] = skyCol;
                                                }
                                            }
                                        }
                                    } else {
                                        if (Projector.reverse) {
                                            System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = skyCol;
                                                }
                                            }
                                        } else {
                                            System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                                }
                                            }
                                        }
                                    }
                                } else if (f < stageH) {
                                    if (Projector.reverse) {
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                        for (int i = (int)f; i < stageH; i++) {
                                            for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                pixAll[stageW * i + j] = skyCol;
                                            }
                                        }
                                    } else {
                                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                        for (int i = (int)f; i < stageH; i++) {
                                            for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                            }
                                        }
                                    }
                                } else {
                                    if (Projector.reverse) {
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                    } else {
                                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                    }
                                }
                            }
                            // Picks one of the 360 pre-rotated frames of each distant view from
                            // the roll. Adding 180 when not reversed turns the frame by a half
                            // turn relative to the reversed case: alpha -10° gives 190, kept
                            // within 0..359 by the wrap below.
                            int angle;
                            if (Projector.reverse) {
                                angle = (int)(-Projector.alpha * 180 / Math.PI);
                            } else {
                                angle = (int)(180 - Projector.alpha * 180 / Math.PI);
                            }
                            if (angle < 0) {
                                angle += 360;
                            } else if (angle > 359) {
                                angle -= 360;
                            }
                            // Eight distant views stand beyond the limits and are drawn only when
                            // they project small, with ppr under 0.1. The north view is scaled by
                            // 8 × ppr and the others by 4 × ppr.
                            if (PRJ.displayPos(0, 200, NLimit - 4800)) {
                                if (PRJ.ppr < 0.1) {
                                    double ir = 8 * PRJ.ppr;
                                    drawObj(pixDViewX[0][angle], pixDViewY[0][angle], pixDViewCol[0][angle],
                                            PRJ.dcx + gcx, PRJ.dcy + gcy, ir);
                                }
                            }
                            if (PRJ.displayPos(WLimit - 2000, 200, NLimit - 4800)) {
                                if (PRJ.ppr < 0.1) {
                                    double ir = 4 * PRJ.ppr;
                                    drawObj(pixDViewX[4][angle], pixDViewY[4][angle], pixDViewCol[4][angle],
                                            PRJ.dcx + gcx, PRJ.dcy + gcy, ir);
                                }
                            }
                            if (PRJ.displayPos(ELimit + 4000, 200, NLimit - 2000)) {
                                if (PRJ.ppr < 0.1) {
                                    double ir = 4 * PRJ.ppr;
                                    drawObj(pixDViewX[5][angle], pixDViewY[5][angle], pixDViewCol[5][angle],
                                            PRJ.dcx + gcx, PRJ.dcy + gcy, ir);
                                }
                            }
                            if (PRJ.displayPos(ELimit + 4800, 200, 0)) {
                                if (PRJ.ppr < 0.1) {
                                    double ir = 4 * PRJ.ppr;
                                    drawObj(pixDViewX[1][angle], pixDViewY[1][angle], pixDViewCol[1][angle],
                                            PRJ.dcx + gcx, PRJ.dcy + gcy, ir);
                                }
                            }
                            if (PRJ.displayPos(0, 200, SLimit + 4800)) {
                                if (PRJ.ppr < 0.1) {
                                    double ir = 4 * PRJ.ppr;
                                    drawObj(pixDViewX[2][angle], pixDViewY[2][angle], pixDViewCol[2][angle],
                                            PRJ.dcx + gcx, PRJ.dcy + gcy, ir);
                                }
                            }
                            if (PRJ.displayPos(WLimit - 4000, 200, SLimit + 4800)) {
                                if (PRJ.ppr < 0.1) {
                                    double ir = 4 * PRJ.ppr;
                                    drawObj(pixDViewX[6][angle], pixDViewY[6][angle], pixDViewCol[6][angle],
                                            PRJ.dcx + gcx, PRJ.dcy + gcy, ir);
                                }
                            }
                            if (PRJ.displayPos(ELimit + 4000, 200, SLimit + 4000)) {
                                if (PRJ.ppr < 0.1) {
                                    double ir = 4 * PRJ.ppr;
                                    drawObj(pixDViewX[7][angle], pixDViewY[7][angle], pixDViewCol[7][angle],
                                            PRJ.dcx + gcx, PRJ.dcy + gcy, ir);
                                }
                            }
                            if (PRJ.displayPos(WLimit - 4800, 200, 0)) {
                                if (PRJ.ppr < 0.1) {
                                    double ir = 4 * PRJ.ppr;
                                    drawObj(pixDViewX[3][angle], pixDViewY[3][angle], pixDViewCol[3][angle],
                                            PRJ.dcx + gcx, PRJ.dcy + gcy, ir);
                                }
                            }
                        } else {
                            // 真上・真下を向いているとき
                            if (Projector.ganma == Math.PI / 2) { // 地面なし → 空
                                // Looking straight up shows only sky, and straight down only
                                // ground.
                                System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                            } else { // 空なし → 地面
                                System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                            }
                        }
                    } else {
                        // 地面以外の背景を表示
                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                    }

                    // Alt plus a digit changes the boro count. The settings are saved, the
                    // objects, layout and index space are rebuilt (the clouds are kept), and the
                    // stage is reset.
                    if (isKeyAlt) {
                        if (isKeyNumber) {
                            isKeyAlt = false;
                            isKeyNumber = false;
                            if (keyNumber != boros) {
                                preboros = boros;
                                boros = keyNumber;
                                setCookie();
                                // 初期化
                                initObjs();
                                changePanelSize(false);
                                setStartIndex();
                                gameStatus = 0;
                                initStage();
                                if (isBGM) {
                                    MidiEngine.play(0);
                                }
                                // runIntro 3 makes state 0 slide the title strips back in.
                                runIntro = 3;
                            }
                        }
                    } else {
                        // Reset button or R: the same boros go back to the start and a new race
                        // can begin.
                        if (isResetClicked) { // 初期化
                            if (isBGM) {
                                MidiEngine.play(0);
                            }
                            gameStatus = 0;
                            initStage();
                            runIntro = 3;
                            isResetClicked = false;
                        }
                    }

                    // Control input and movement run in every state except the countdown.
                    if (gameStatus != gameBeginning) { // 準備中以外
                        // Ctrl with the arrows sets the selected boro rolling (left, right) or
                        // pitching (up, down) at 20° per frame; the roll fields record the
                        // direction.
                        if (isKeyControl) {
                            if (isKeyLeft) {
                                boro[selB].alphaV = -20 * deg1;
                                boro[selB].transRoll = 1;
                            }
                            if (isKeyRight) {
                                boro[selB].alphaV = 20 * deg1;
                                boro[selB].transRoll = -1;
                            }
                            if (isKeyUp) {
                                boro[selB].ganmaV = -20 * deg1;
                                boro[selB].longiRoll = -1;
                            }
                            if (isKeyDown) {
                                boro[selB].ganmaV = 20 * deg1;
                                boro[selB].longiRoll = 1;
                            }
                        } else {
                            // Left and right change the turning rate by 5° per frame, up to ±20°.
                            if (isKeyLeft) {
                                if (boro[selB].betaV < 20 * deg1) {
                                    boro[selB].betaV += 5 * deg1;
                                }
                            }
                            if (isKeyRight) {
                                if (boro[selB].betaV > -20 * deg1) {
                                    boro[selB].betaV -= 5 * deg1;
                                }
                            }
                            // Up and down change speed by 4 per frame, up to ±maxVel, but not
                            // while airborne.
                            if (isKeyUp) {
                                if (boroStatus[selB] != 2) {
                                    if (boro[selB].vel < boro[selB].maxVel) {
                                        boro[selB].vel += 4.0;
                                        boro[selB].velChanged();
                                    }
                                }
                            }
                            if (isKeyDown) {
                                if (boroStatus[selB] != 2) {
                                    if (boro[selB].vel > -boro[selB].maxVel) {
                                        boro[selB].vel -= 4.0;
                                        boro[selB].velChanged();
                                    }
                                }
                            }
                            // B brakes by 20 percent per frame and stops the boro below 4: 20
                            // becomes 16, 12.8, 10.2, 8.2, 6.6, 5.2, 4.2 and then 0.
                            if (isKeyB) {
                                boro[selB].vel = 0.8 * boro[selB].vel;
                                if (abs(boro[selB].vel) < 4.0) { // 停止
                                    boro[selB].vel = 0.0;
                                }
                                boro[selB].velChanged();
                            }
                        }
                        // Holding space charges jump speed by 8 per frame up to maxVY0, and
                        // keyReleased launches with the charge. Ten frames reach the cap of 79.
                        if (isKeySpace) {
                            boro[selB].VY0sub += 8.0;
                            if (boro[selB].VY0sub > maxVY0) {
                                boro[selB].VY0sub = maxVY0;
                            }
                        }
                        // With no turn key held, turning stops unless an automatic turn is under
                        // way, and any leftover roll starts returning to 0 at 20° per frame.
                        if (!(isKeyLeft || isKeyRight)) {
                            if (!isContiBeta[selB]) {
                                boro[selB].betaV = 0.0;
                            }
                            if (boro[selB].transRoll != 0) {
                                if (boro[selB].alpha > 0.0) {
                                    boro[selB].alphaV = -20 * deg1;
                                    boro[selB].isRestoreAlpha = true;
                                    boro[selB].transRoll = 2;
                                } else if (boro[selB].alpha < 0.0) {
                                    boro[selB].alphaV = 20 * deg1;
                                    boro[selB].isRestoreAlpha = true;
                                    boro[selB].transRoll = 2;
                                }
                            }
                        }
                        // Pitch mode is cleared when up and down are released, except while a
                        // pitch restore (2) is running.
                        if (!(isKeyUp || isKeyDown || boro[selB].longiRoll == 2)) {
                            boro[selB].longiRoll = 0;
                        }
                        // Shift with up or down starts returning the pitch to 0. Shift is cleared,
                        // so one press starts one restore.
                        if (isKeyShift && (isKeyUp || isKeyDown)) {
                            if (boro[selB].ganma > 0.0) {
                                boro[selB].ganmaV = -20 * deg1;
                                boro[selB].isRestoreGanma = true;
                                boro[selB].longiRoll = 2;
                            } else if (boro[selB].ganma < 0.0) {
                                boro[selB].ganmaV = 20 * deg1;
                                boro[selB].isRestoreGanma = true;
                                boro[selB].longiRoll = 2;
                            }
                            isKeyShift = false;
                        }
                        // The camera's roll target is the turn rate scaled by speed and negated:
                        // turning 20° per frame at full speed leans the view -20°. The roll moves
                        // a quarter of the remaining difference per frame and snaps once within
                        // 0.01 rad.
                        double ta, pa;
                        if (boro[selB].betaV != 0.0) {
                            ta = -boro[selB].betaV * boro[selB].vel / boro[selB].maxVel;
                        } else {
                            ta = 0.0;
                        }
                        double daa = corrAngle180(ta - Projector.alpha);
                        if (abs(daa) > 0.01) {
                            pa = corrAngle180(Projector.alpha + daa / 4);
                        } else {
                            pa = ta;
                        }
                        prjAlpha = pa;
                        // Camera yaw eases toward the boro's heading in the same way.
                        double bta, pb;
                        bta = boro[selB].beta;
                        double dba = corrAngle180(bta - Projector.beta);
                        if (abs(dba) > 0.01) {
                            pb = corrAngle360(Projector.beta + dba / 4);
                        } else {
                            pb = bta;
                        }
                        Projector.beta = pb;
                        // Camera pitch eases toward -eyeDepression.
                        double tg = -eyeDepression;
                        double pg;
                        double dga = corrAngle180(tg - Projector.ganma);
                        if (abs(dga) > 0.01) {
                            pg = corrAngle180(Projector.ganma + dga / 4);
                        } else {
                            pg = tg;
                        }
                        Projector.ganma = pg;

                        // Eye target: the offset rotated into the boro's frame, where forward is
                        // (cos β, -sin β). Heading north (β = π/2) with eyeRelX -400 puts the eye
                        // 400 units south of the boro.
                        double si, co, eXN, eYN, eZN;
                        si = Math.sin(boro[selB].beta);
                        co = Math.cos(boro[selB].beta);
                        eXN = eyeRelX * co + eyeRelZ * si + boro[selB].CX;
                        eYN = eyeRelY + boro[selB].CY;
                        // The eye never targets a point below the ground.
                        if (eYN < 0.0) {
                            eYN = 0.0;
                        }
                        eZN = -eyeRelX * si + eyeRelZ * co + boro[selB].CZ;
                        // Each eye coordinate moves a quarter of the way to its target per frame
                        // and is clamped so it cannot overshoot.
                        if (eXN != Projector.eyeX) {
                            double dlenX;
                            dlenX = (eXN - Projector.eyeX) / 4;
                            Projector.eyeX += dlenX;
                            if (dlenX > 0.0) {
                                if (Projector.eyeX > eXN) {
                                    Projector.eyeX = eXN;
                                }
                            } else if (Projector.eyeX < eXN) {
                                Projector.eyeX = eXN;
                            }
                        }
                        if (eZN != Projector.eyeZ) {
                            double dlenZ;
                            dlenZ = (eZN - Projector.eyeZ) / 4;
                            Projector.eyeZ += dlenZ;
                            if (dlenZ > 0.0) {
                                if (Projector.eyeZ > eZN) {
                                    Projector.eyeZ = eZN;
                                }
                            } else if (Projector.eyeZ < eZN) {
                                Projector.eyeZ = eZN;
                            }
                        }
                        if (eYN != Projector.eyeY) {
                            double dlenY;
                            dlenY = (eYN - Projector.eyeY) / 4;
                            Projector.eyeY += dlenY;
                            if (dlenY > 0.0) {
                                if (Projector.eyeY > eYN) {
                                    Projector.eyeY = eYN;
                                }
                            } else if (Projector.eyeY < eYN) {
                                Projector.eyeY = eYN;
                            }
                        }
                        // The projection is refreshed with the eased camera before anything is
                        // projected this frame.
                        Projector.setScrn();
                        // ステージ外への移動制限
                        if (boro[selB].CX < WLimit) {
                            boro[selB].CX = WLimit;
                        } else if (boro[selB].CX > ELimit) {
                            boro[selB].CX = ELimit;
                        }
                        if (boro[selB].CZ < NLimit) {
                            boro[selB].CZ = NLimit;
                        } else if (boro[selB].CZ > SLimit) {
                            boro[selB].CZ = SLimit;
                        }
                        // North of the inner ground after all gates, the selected boro turns
                        // round. The lamps, arrow and highlight switch to the last gate, and its
                        // cleared flags reset for the return leg.
                        if (boro[selB].CZ < borogrndZ[0]) {
                            if (nowBP[selB] == gates) {
                                // 北側に着いたら、南方向(折り返し)へ
                                if (boroDir[selB] == 0) {
                                    boroDir[selB] = 1;
                                    lblBP0[selB].setText("▼");
                                    arrow.CZ = gate[gates-1].CZ;
                                    arrow.beta = 3 * Math.PI / 2;
                                    arrow.vtxPos();
                                    sigBox[0].scol = 0xFF2222;
                                    sigBox[1].scol = 0x22FF22;
                                    redGate = gates-1;
                                    for (int i = 0; i < Gate.Fs; i++) {
                                        gate[redGate].col[i] = gateColH;
                                    }
                                    for (int i = 0; i < gates; i++) {
                                        isCleared[selB][i] = false;
                                        strCleared[selB][i] = "";
                                    }
                                }
                            }
                        } else if (boro[selB].CZ > borogrndZ[2]) {
                            // 南側に戻ったらゴール
                            if (!isBoroGoal[selB] && nowBP[selB] == 0) {
                                // Back south of the inner ground after passing gate 0 southbound,
                                // the boro is marked finished if a race is under way; in state 2
                                // this ends the race.
                                if (boroDir[selB] == 1) {
                                    boroDir[selB] = 0;
                                    lblBP0[selB].setText("▲");
                                    arrow.CZ = gate[0].CZ;
                                    arrow.beta = Math.PI / 2;
                                    arrow.vtxPos();
                                    sigBox[0].scol = 0x22FF22;
                                    sigBox[1].scol = 0xFF2222;
                                    redGate = 0;
                                    for (int i = 0; i < Gate.Fs; i++) {
                                        gate[redGate].col[i] = gateColH;
                                    }

                                    if (gameStatus > gameBeginning) {
                                        isBoroGoal[selB] = true; // ゴール選手とする
                                    }

                                    for (int i = 0; i < gates; i++) {
                                        isCleared[selB][i] = false;
                                        strCleared[selB][i] = "";
                                    }

                                    // Only the selected boro's finish ends the race and records
                                    // its time, its rank and the saved previous record.
                                    if (gameStatus == gameBegun) {
                                        if (isBGM) {
                                            MidiEngine.stop();
                                        }
                                        lblSValue.setText(Integer.toString(score[selB]));
                                        gameStatus = gameOver; // ゴール
                                        cooldown = 0;
                                        isWinner = true;
                                        endTime = System.currentTimeMillis();
                                        // Time in hundredths: 45,073 ms gives 4507, shown as
                                        // "45″07".
                                        timeRecord[selB] = (int)(endTime - begunTime) / 10;
                                        int prevSec = timeRecord[selB] % 100;
                                        if (prevSec < 10) {
                                            strTimeRecord[selB] = Integer.toString(timeRecord[selB] / 100) + "″0" + Integer.toString(prevSec);
                                        } else {
                                            strTimeRecord[selB] = Integer.toString(timeRecord[selB] / 100) + "″" + Integer.toString(prevSec);
                                        }
                                        timeCount = endTime;
                                        ranking[rankCount] = selB;
                                        boroRank[selB] = rankCount;
                                        lblBTValue[selB].setText(strTimeRecord[selB]);
                                        // Row rankCount of the ranking column, 12 pixels per row.
                                        lblBTValue[selB].setLocation(rankDX + 16, rankDY + rankCount * 12);
                                        lblRankNo[rankCount].setVisible(true);
                                        lblBTValue[selB].setVisible(true);
                                        rankCount++;
                                        // Saved as the previous record shown at the next start.
                                        c_score = score[selB];
                                        c_time = timeRecord[selB];
                                        c_rank = boroRank[selB];
                                        c_gboros = boros;
                                        setCookie();
                                        // The selected boro stops at the finish.
                                        boro[selB].vel = 0.0;
                                    }
                                }
                            }
                        }
                        // Other boros turn round and finish the same way without touching the
                        // lamps, arrow or race state. Their finish time is recorded once a race
                        // has begun.
                        for (int i = 0; i < boros; i++) {
                            if (i != selB) {
                                if (boro[i].CZ < borogrndZ[0]) {
                                    if (nowBP[i] == gates) {
                                        // 北側に着いたら、南方向(折り返し)へ
                                        if (boroDir[i] == 0) {
                                            boroDir[i] = 1;
                                            lblBP0[i].setText("▼");
                                            for (int j = 0; j < gates; j++) {
                                                isCleared[i][j] = false;
                                                strCleared[i][j] = "";
                                            }
                                        }
                                    }
                                } else if (boro[i].CZ > borogrndZ[2]) {
                                    // 南側に戻ったらゴール
                                    if (!isBoroGoal[i] && nowBP[i] == 0) {
                                        if (boroDir[i] == 1) {
                                            if (gameStatus > gameBeginning) {
                                                isBoroGoal[i] = true; // ゴール選手とする
                                            }
                                            boroDir[i] = 0;
                                            lblBP0[i].setText("▲");
                                            for (int j = 0; j < gates; j++) {
                                                isCleared[i][j] = false;
                                                strCleared[i][j] = "";
                                            }
                                            if (gameStatus > gameBeginning) {
                                                timeRecord[i] = (int)(System.currentTimeMillis() - begunTime) / 10;
                                                int prevSec = timeRecord[i] % 100;
                                                if (prevSec < 10) {
                                                    strTimeRecord[i] = Integer.toString(timeRecord[i] / 100) + "″0" + Integer.toString(prevSec);
                                                } else {
                                                    strTimeRecord[i] = Integer.toString(timeRecord[i] / 100) + "″" + Integer.toString(prevSec);
                                                }
                                                ranking[rankCount] = i;
                                                boroRank[i] = rankCount;
                                                lblBTValue[i].setText(strTimeRecord[i]);
                                                lblBTValue[i].setLocation(rankDX + 16, rankDY + rankCount * 12);
                                                lblRankNo[rankCount].setVisible(true);
                                                lblBTValue[i].setVisible(true);
                                                rankCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 選手移動計算 & 環境音
                        double selCX, selCY, selCZ, bCX, bCY, bCZ, nbCX, nbCY, nbCZ;
                        selCX = boro[selB].CX; selCY = boro[selB].CY; selCZ = boro[selB].CZ;
                        // Hit point returned by moveBoro for each boro, or -1 in [0] when nothing
                        // was hit.
                        int[][] explPos = new int[boros][3];
                        for (int i = 0; i < boros; i++) {
                            bCX = boro[i].CX;
                            bCY = boro[i].CY;
                            bCZ = boro[i].CZ;

                            // ミニマップ表示のための処理
                            lblBP[i].setLocation((int)(mapCX + bCX * mapScale - 3), (int)(mapCY + bCZ * mapScale - 3));

                            // Walking: both legs advance by legDAngle per frame. When starting,
                            // the right leg runs backwards four times as fast until the legs are
                            // nearly opposite, and is then set exactly π from the left one.
                            if (boro[i].vel != 0.0) {
                                // 脚、腕のアニメーション
                                if (isBoroMoving[i]) {
                                    boro[i].legLAngle = corrAngle360(boro[i].legLAngle + boro[i].legDAngle);
                                    boro[i].legRAngle = corrAngle360(boro[i].legRAngle + boro[i].legDAngle);
                                } else {
                                    boro[i].legLAngle = corrAngle360(boro[i].legLAngle + boro[i].legDAngle);
                                    boro[i].legRAngle = corrAngle360(boro[i].legRAngle - 4 * boro[i].legDAngle);
                                    // With legDAngle 0.1, the switch happens once the legs are
                                    // more than π - 0.4 apart.
                                    if (abs(corrAngle180(boro[i].legLAngle - boro[i].legRAngle)) > Math.PI - 4 * abs(boro[i].legDAngle)) {
                                        isBoroMoving[i] = true;
                                        boro[i].legRAngle = corrAngle360(boro[i].legLAngle + Math.PI);
                                    }
                                }

                                // 足音
                                if (boroStatus[i] == 0) {
                                    // Footsteps are heard only within 1000 units of the selected
                                    // boro. An active dust cloud restarts its first puff at the
                                    // stepping foot.
                                    if (boro[i].isSoundL) {
                                        boro[i].isSoundL = false;
                                        if (isSound) {
                                            nbCX = bCX - selCX; // 聞き手と話し手の相対座標
                                            nbCY = bCY - selCY;
                                            nbCZ = bCZ - selCZ;
                                            if (distancePP(nbCX, nbCY, nbCZ) < 1000) { // 近い場合に音を出す
                                                ashiotol.play();
                                            }
                                        }
                                        if (isDust[i]) { // 煙の発生・飛散
                                            dustCX[i][0] = boro[i].elem[2].CX;
                                            dustCY[i][0] = 0.0;
                                            dustCZ[i][0] = boro[i].elem[2].CZ;
                                        }
                                    } else if (boro[i].isSoundR) {
                                        boro[i].isSoundR = false;
                                        if (isSound) {
                                            nbCX = bCX - selCX; // 聞き手と話し手の相対座標
                                            nbCY = bCY - selCY;
                                            nbCZ = bCZ - selCZ;
                                            if (distancePP(nbCX, nbCY, nbCZ) < 1000) { // 近い場合に音を出す
                                                ashiotor.play();
                                            }
                                        }
                                        if (isDust[i]) { // 煙の発生・飛散
                                            dustCX[i][0] = boro[i].elem[3].CX;
                                            dustCY[i][0] = 0.0;
                                            dustCZ[i][0] = boro[i].elem[3].CZ;
                                        }
                                    }
                                }

                                double sl, cl, sr, cr;
                                sl = Math.sin(boro[i].legLAngle); // 左脚と右脚の回転度
                                cl = Math.cos(boro[i].legLAngle);
                                sr = Math.sin(boro[i].legRAngle);
                                cr = Math.cos(boro[i].legRAngle);
                                // Arms (points 0 and 1) and feet (2 and 3) swing with the leg
                                // angles. A foot is never lowered below its rest height, because
                                // negative cosines are clamped to 0.
                                boro[i].mdlY[0] = Boro.iniMdlY[0] - (int)(boro[i].armLength * cr);
                                boro[i].mdlY[1] = Boro.iniMdlY[1] - (int)(boro[i].armLength * cl);
                                boro[i].mdlX[2] = Boro.iniMdlX[2] - (int)(boro[i].legLength * sl);
                                // 足が元の高さより下がらないようにする
                                if (cl < 0.0) {
                                    cl = 0.0;
                                }
                                boro[i].mdlY[2] = Boro.iniMdlY[2] - (int)(boro[i].legLength * cl);
                                boro[i].mdlX[3] = Boro.iniMdlX[3] - (int)(boro[i].legLength * sr);
                                // 足が元の高さより下がらないようにする
                                if (cr < 0.0) {
                                    cr = 0.0;
                                }
                                boro[i].mdlY[3] = Boro.iniMdlY[3] - (int)(boro[i].legLength * cr);
                                if (sl < 0.0) {
                                    sl = 0.0;
                                }
                                // Points 8 and 9 move only with a leg's forward swing.
                                boro[i].mdlX[8] = Boro.iniMdlX[8] + boro[i].legULength * sl;
                                if (sr < 0.0) {
                                    sr = 0.0;
                                }
                                boro[i].mdlX[9] = Boro.iniMdlX[9] + boro[i].legULength * sr;
                                if (boro[i].transRoll == 0) {
                                    // On the ground without a manual roll, the body sways sideways
                                    // with the arm swing.
                                    if (boroStatus[i] < 2) {
                                        // 地上にいるときの歩行による体の横の傾き
                                        boro[i].alpha = boro[i].inclineTrans * (Boro.iniMdlY[0] - boro[i].mdlY[0]) / boro[i].legLength;
                                    }
                                }
                            } else { // vel == 0
                                // Standing still resets the legs and limb points to rest.
                                isBoroMoving[i] = false;
                                if (boro[i].transRoll == 0) {
                                    boro[i].alpha = 0.0;
                                }
                                boro[i].legLAngle = 0.0;
                                boro[i].legRAngle = 0.0;
                                boro[i].mdlY[0] = Boro.iniMdlY[0];
                                boro[i].mdlY[1] = Boro.iniMdlY[1];

                                boro[i].mdlX[2] = Boro.iniMdlX[2] - boro[i].legLength * Math.sin(boro[i].legLAngle);
                                boro[i].mdlY[2] = Boro.iniMdlY[2] - boro[i].legLength * Math.cos(boro[i].legLAngle);
                                boro[i].mdlX[3] = Boro.iniMdlX[3] - boro[i].legLength * Math.sin(boro[i].legRAngle);
                                boro[i].mdlY[3] = Boro.iniMdlY[3] - boro[i].legLength * Math.cos(boro[i].legRAngle);
                                boro[i].mdlX[8] = Boro.iniMdlX[8] - boro[i].legULength * Math.sin(boro[i].legLAngle);
                                boro[i].mdlX[9] = Boro.iniMdlX[9] - boro[i].legULength * Math.sin(boro[i].legRAngle);
                            }

                            // 方向転換が終わったか
                            if (isContiBeta[i]) {
                                // An automatic turn ends once the remaining angle is less than one
                                // turning step.
                                if (abs(corrAngle180(boro[i].beta - finishBeta[i]))
                                    < abs(boro[i].betaV)) {
                                    isContiBeta[i] = false;
                                    boro[i].betaV = 0.0;
                                }
                            }

                            // 進み方の指定 (selB 以外)
                            if (i != selB) {
                                // Steering for the other boros that have not finished.
                                if (!isBoroGoal[i]) {
                                    // A stopped boro asks modeChange for new movement.
                                    if (boro[i].vel == 0.0) {
                                        boro[i].modeChange();
                                    }
                                    if (boroStatus[i] < 2) { // 地上のものは進む方向を変える
                                        // Inside the inner ground northbound: a boro already north
                                        // of its next gate, or back south of the previous one,
                                        // turns sideways to 0 or π (whichever is nearer its
                                        // heading) to leave the gate line. Otherwise it turns
                                        // north and jumps once lined up.
                                        if (boroground.contains(bCX, bCZ)) { // ゲートがあるエリア内
                                            if (boroDir[i] == 0) { // 北上中のボロ
                                                if (nowBP[i] < gates) {
                                                    if (boro[i].CZ < gate[nowBP[i]].CZ) {
                                                        if (boro[i].beta > Math.PI / 2 && boro[i].beta < 3 * Math.PI / 2) {
                                                            finishBeta[i] = Math.PI;
                                                        } else {
                                                            finishBeta[i] = 0.0;
                                                        }
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                    } else if (nowBP[i] > 0 && boro[i].CZ > gate[nowBP[i]-1].CZ) {
                                                        if (boro[i].beta > Math.PI / 2 && boro[i].beta < 3 * Math.PI / 2) {
                                                            finishBeta[i] = Math.PI;
                                                        } else {
                                                            finishBeta[i] = 0.0;
                                                        }
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                    } else { // 正しい方向に向いているかチェック
                                                        // Between the gates but facing south (β > π), the
                                                        // boro turns back to north.
                                                        if (boro[i].beta > Math.PI) {
                                                            isContiBeta[i] = true;
                                                            finishBeta[i] = Math.PI / 2;
                                                            boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        } else if (boro[i].longiRoll == 0) {
                                                            // ジャンプする
                                                            double lpLen = distanceLP(new double[]{1.0, 0.0, 0.0}, gate[nowBP[i]].faceCenter[Gate.TopFace], bCX, gate[nowBP[i]].height, bCZ);
                                                            // lpLen is the distance from the boro to the line
                                                            // through the gate's top centre along x. a0 and a1
                                                            // are the bearings to the gate's left and right face
                                                            // centres.
                                                            double a0, a1;
                                                            a0 = aCos(gate[nowBP[i]].faceCenter[Gate.LeftFace][0], 0.0, gate[nowBP[i]].faceCenter[Gate.LeftFace][2], bCX, 0.0, bCZ);
                                                            a1 = aCos(gate[nowBP[i]].faceCenter[Gate.RightFace][0], 0.0, gate[nowBP[i]].faceCenter[Gate.RightFace][2], bCX, 0.0, bCZ);
                                                            // A jump is attempted only when the heading points
                                                            // between the two sides of the gate.
                                                            if (boro[i].beta > a1 && boro[i].beta < a0) {
                                                                // l1 is the distance to the gate line along the
                                                                // heading; the jump height is the gate height plus
                                                                // 0..39.
                                                                double l1 = lpLen/Math.sin(boro[i].beta);
                                                                double h = gate[nowBP[i]].height + intRand(40);
                                                                boro[i].VY0 = Math.sqrt(2 * Gravity * h);
                                                                // The apex comes after VY0 / Gravity frames, so
                                                                // covering l1 by then needs a horizontal speed of l1
                                                                // · Gravity / VY0, plus the pitch term. With h 100,
                                                                // VY0 ≈ 62.6 and l1 200, this is about 62.6, and the
                                                                // jump starts only if the boro is faster than that.
                                                                double t = l1*Gravity/boro[i].VY0+boro[i].VY0*Math.sin(boro[i].ganma);
                                                                if (t < boro[i].vel) {
                                                                    // Launch velocity along the heading. The flight case
                                                                    // adds the pitch and roll contributions on the first
                                                                    // flight frame.
                                                                    boro[i].VX = t * Math.cos(boro[i].beta);
                                                                    boro[i].VZ = -t * Math.sin(boro[i].beta);
                                                                    boro[i].alpha = 0;
                                                                    boroStatus[i] = 2; // 飛翔中と設定
                                                                    boro[i].jumpTime = 0;
                                                                    isContiBeta[i] = false;
                                                                    boro[i].betaV = 0.0;
                                                                    if (isSound) {
                                                                        nbCX = bCX - selCX; // 聞き手と話し手の相対座標
                                                                        nbCY = 0.0;
                                                                        nbCZ = bCZ - selCZ;
                                                                        if (distancePP(nbCX, nbCY, nbCZ) < 1000) { // 近い場合に音を出す
                                                                            borolaunch.play();
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                // Not aimed through the gate, so the boro turns
                                                                // north and tries again on a later frame.
                                                                finishBeta[i] = Math.PI / 2;
                                                                isContiBeta[i] = true;    // 進む方向を変えている途中
                                                                boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else { // 南下中のボロ
                                                // Southbound mirror of the above: the next gate is
                                                // nowBP - 1, the sides swap, and the target heading
                                                // is 3π/2.
                                                if (nowBP[i] > 0) {
                                                    Gate gt = gate[nowBP[i] - 1];
                                                    if (boro[i].CZ > gt.CZ) {
                                                        if (boro[i].beta > Math.PI / 2 && boro[i].beta < 3 * Math.PI / 2) {
                                                            finishBeta[i] = Math.PI;
                                                        } else {
                                                            finishBeta[i] = 0.0;
                                                        }
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                    } else if (nowBP[i] < gates && boro[i].CZ < gate[nowBP[i]].CZ) {
                                                        if (boro[i].beta > Math.PI / 2 && boro[i].beta < 3 * Math.PI / 2) {
                                                            finishBeta[i] = Math.PI;
                                                        } else {
                                                            finishBeta[i] = 0.0;
                                                        }
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                    } else { // 正しい方向に向いているかチェック
                                                        if (boro[i].beta < Math.PI) {
                                                            finishBeta[i] = 3 * Math.PI / 2;
                                                            boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                            isContiBeta[i] = true;    // 進む方向を変えている途中
                                                        } else if (boro[i].longiRoll == 0) {
                                                            // ジャンプする
                                                            double lpLen = distanceLP(new double[]{1.0, 0.0, 0.0}, gt.faceCenter[Gate.TopFace], bCX, gt.height, bCZ);
                                                            double a0, a1;
                                                            a0 = aCos(gt.faceCenter[Gate.LeftFace][0], 0.0, gt.faceCenter[Gate.LeftFace][2], bCX, 0.0, bCZ);
                                                            a1 = aCos(gt.faceCenter[Gate.RightFace][0], 0.0, gt.faceCenter[Gate.RightFace][2], bCX, 0.0, bCZ);
                                                            if (boro[i].beta > a0 && boro[i].beta < a1) {
                                                                // The minus sign is needed because sin β is negative
                                                                // when heading south.
                                                                double l1=-lpLen/Math.sin(boro[i].beta);
                                                                double h = gt.height + intRand(40);
                                                                boro[i].VY0 = Math.sqrt(2 * Gravity * h);
                                                                double t = l1*Gravity/boro[i].VY0+boro[i].VY0*Math.sin(boro[i].ganma);
                                                                if (t < boro[i].vel) {
                                                                    boro[i].VX = t * Math.cos(boro[i].beta);
                                                                    boro[i].VZ = -t * Math.sin(boro[i].beta);
                                                                    boro[i].alpha = 0;
                                                                    boroStatus[i] = 2; // 飛翔中と設定
                                                                    boro[i].jumpTime = 0;
                                                                    isContiBeta[i] = false;
                                                                    boro[i].betaV = 0.0;
                                                                    if (isSound) {
                                                                        nbCX = bCX - selCX; // 聞き手と話し手の相対座標
                                                                        nbCY = 0.0;
                                                                        nbCZ = bCZ - selCZ;
                                                                        if (distancePP(nbCX, nbCY, nbCZ) < 1000) { // 近い場合に音を出す
                                                                            borolaunch.play();
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                finishBeta[i] = 3 * Math.PI / 2;
                                                                isContiBeta[i] = true;    // 進む方向を変えている途中
                                                                boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (extground.contains(bCX, bCZ)) {
                                            // ゲートのあるエリアの外側では、エリア内へ戻る
                                            // On the outer ground the target is the inner ground's
                                            // west or east edge, on the same side of x = 0 as the
                                            // boro. Its z is up to 399 units past the next gate on
                                            // the side the boro comes from.
                                            if (boroDir[i] == 0) { //北上中のボロ
                                                // Outer ground northbound: head for the inner
                                                // ground's west or east edge, on the boro's side of
                                                // x 0, up to 399 south of the next gate.
                                                if (nowBP[i] < gates) {
                                                    double tmpX, tmpZ;
                                                    if (bCX < 0.0) {
                                                        tmpX = borogrndX[0];
                                                    } else {
                                                        tmpX = borogrndX[1];
                                                    }
                                                    tmpZ = gate[nowBP[i]].CZ + intRand(400);
                                                    // A target equal to the current position gives zero
                                                    // distance and no bearing, so no turn is set.
                                                    if (tmpX != bCX || tmpZ != bCZ) {
                                                        finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                    }
                                                } else { // ゴール間近
                                                    // All gates passed: head for x 0 on the outer north
                                                    // edge to reach the turnaround.
                                                    double tmpX, tmpZ;
                                                    tmpX = 0.0;
                                                    tmpZ = extgrndZ[0];
                                                    finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                    boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                    isContiBeta[i] = true;    // 進む方向を変えている途中
                                                }
                                            } else {// 南下中のボロ
                                                if (nowBP[i] > 0) {
                                                    double tmpX, tmpZ;
                                                    if (bCX < 0.0) {
                                                        tmpX = borogrndX[0];
                                                    } else {
                                                        tmpX = borogrndX[1];
                                                    }
                                                    tmpZ = gate[nowBP[i]-1].CZ - intRand(400);
                                                    if (tmpX != bCX || tmpZ != bCZ) {
                                                        finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                    }
                                                } else { // ゴール間近
                                                    double tmpX, tmpZ;
                                                    tmpX = 0.0;
                                                    tmpZ = extgrndZ[2];
                                                    finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                    boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                    isContiBeta[i] = true;    // 進む方向を変えている途中
                                                }
                                            }
                                        } else {
                                            // エリア外側の選手は最高速度に設定し、まっすぐ正しい方向に向かわせる
                                            // Beyond the outer ground the boro is set to full
                                            // speed and aimed at the outer edge, level with its
                                            // next gate.
                                            if (boroDir[i] == 0) { //北上中のボロ
                                                // Beyond the outer ground: full speed, aimed at the
                                                // outer edge on the boro's side, level with the next
                                                // gate plus 0..399.
                                                if (nowBP[i] < gates) {
                                                    if (boro[i].vel < boro[i].maxVel) {
                                                        boro[i].vel = boro[i].maxVel;
                                                        boro[i].velChanged();
                                                    }
                                                    double tmpX, tmpZ;
                                                    if (bCX < 0.0) {
                                                        tmpX = extgrndX[0];
                                                    } else {
                                                        tmpX = extgrndX[1];
                                                    }
                                                    tmpZ = gate[nowBP[i]].CZ + intRand(400);
                                                    if (tmpX != bCX || tmpZ != bCZ) {
                                                        finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                    }
                                                } else {
                                                    // All gates passed: aim at x 0 on the inner north
                                                    // edge.
                                                    double tmpX, tmpZ;
                                                    tmpX = 0.0;
                                                    tmpZ = borogrndZ[0];
                                                    finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                    boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                    isContiBeta[i] = true;    // 進む方向を変えている途中
                                                }
                                            } else {// 南下中のボロ
                                                if (nowBP[i] > 0) {
                                                    if (boro[i].vel < boro[i].maxVel) {
                                                        boro[i].vel = boro[i].maxVel;
                                                        boro[i].velChanged();
                                                    }
                                                    double tmpX, tmpZ;
                                                    if (bCX < 0.0) {
                                                        tmpX = extgrndX[0];
                                                    } else {
                                                        tmpX = extgrndX[1];
                                                    }
                                                    tmpZ = gate[nowBP[i]-1].CZ - intRand(400);
                                                    if (tmpX != bCX || tmpZ != bCZ) {
                                                        finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true; // 進む方向を変えている途中
                                                    }
                                                } else {
                                                    double tmpX, tmpZ;
                                                    tmpX = 0.0;
                                                    tmpZ = borogrndZ[2];
                                                    finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                    boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                    isContiBeta[i] = true; // 進む方向を変えている途中
                                                }
                                            }
                                        }
                                        // Within 100 units of the selected boro. At exactly the
                                        // same spot the boro changes mode. If it lies ahead of the
                                        // selected boro (bearing within 60° of that boro's
                                        // heading), it either jumps (1 percent chance, height
                                        // 20..180) or, when heading the same way, calls modeChange
                                        // with full speed and its own heading. Otherwise it turns
                                        // 0.2 rad per frame toward the selected boro's heading.
                                        if (distancePP(bCX - selCX, 0.0, bCZ - selCZ) < 100) { // 選択中の選手に近づいたら
                                            if (bCX == selCX && bCZ == selCZ) { // 同じ位置
                                                boro[i].modeChange();
                                            } else if (abs(corrAngle180(aCos(bCX, 0.0, bCZ, selCX, 0.0, selCZ) - boro[selB].beta)) < Math.PI / 3 && (boro[i].longiRoll == 0)) {
                                                // ぶつかりそうなら飛び上がるか避ける
                                                if (rand.nextDouble() < 0.01) {
                                                    // Jump speed for a random height h of 20..180: √(2 ×
                                                    // 19.6 × h).
                                                    boro[i].VY0 = Math.sqrt(2 * Gravity * (rand.nextDouble() * 160.0 + 20.0));
                                                    boroStatus[i] = 2; // 飛翔中と設定
                                                    boro[i].jumpTime = 0;
                                                    isContiBeta[i] = false;
                                                    if (isSound) {
                                                        nbCX = bCX - selCX; // 聞き手と話し手の相対座標
                                                        nbCY = 0.0;
                                                        nbCZ = bCZ - selCZ;
                                                        if (distancePP(nbCX, nbCY, nbCZ) < 1000) { // 近い場合に音を出す
                                                            borolaunch.play();
                                                        }
                                                    }
                                                } else {
                                                    double dBeta = corrAngle180(boro[i].beta - boro[selB].beta);
                                                    if (abs(dBeta) < Math.PI / 2 && boro[i].longiRoll == 0) {
                                                        boro[i].modeChange(boro[i].maxVel, boro[i].beta);
                                                    } else {
                                                        if (dBeta > Math.PI / 2) {
                                                            boro[i].betaV = -0.2;
                                                        } else if (dBeta < -Math.PI / 2) {
                                                            boro[i].betaV = 0.2;
                                                        }
                                                        finishBeta[i] = boro[selB].beta;
                                                        isContiBeta[i] = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else { // ゴールした選手は減速して南を向く
                                    // Finished boros brake by 20 percent per frame once past the
                                    // outer south edge, and keep turning toward south (3π/2)
                                    // unless already within 45° of it.
                                    if (boro[i].CZ > extgrndZ[2]) {
                                        if (boro[i].vel != 0) {
                                            boro[i].vel = 0.8 * boro[i].vel;
                                            if (abs(boro[i].vel) < 4.0) { // 停止
                                                boro[i].vel = 0.0;
                                            }
                                            boro[i].velChanged();
                                        }
                                    }
                                    if (boro[i].beta < 5 * Math.PI / 4 || boro[i].beta > 7 * Math.PI / 4) {
                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                        finishBeta[i] = 3 * Math.PI / 2;
                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                    }
                                }
                            }
                            // Sub-step length: 2 units along the current direction of travel.
                            double v = 0;
                            if (boro[i].vel > 0.0) {
                                v = 2.0;
                            } else if (boro[i].vel < 0.0) {
                                v = -2.0;
                            }
                            double[] sAllowV = new double[3], aAllowV = new double[3];
                            double coB, siB;
                            // Number of sub-steps moveBoro takes this frame.
                            int interval = 1;
                            coB = Math.cos(boro[i].beta);
                            siB = -Math.sin(boro[i].beta);
                            switch (boroStatus[i]) {
                            case 0: // (0:接地中)
                                // Ground motion runs along the heading, forward being (cos β, -sin
                                // β).
                                boro[i].VX = boro[i].vel * coB;
                                boro[i].VY = 0.0;
                                boro[i].VZ = boro[i].vel * siB;
                                // 1回の移動量を小さく分割する
                                if (abs(boro[i].vel) > abs(v)) {
                                    sAllowV[0] = v * coB;
                                    sAllowV[1] = 0.0;
                                    sAllowV[2] = v * siB;
                                    // Speed 20 gives ten 2-unit steps; speed -20 also gives 10,
                                    // because v is then -2.
                                    interval = (int)(boro[i].vel / v);
                                } else if (boro[i].vel != 0.0) {
                                    sAllowV[0] = boro[i].VX;
                                    sAllowV[1] = 0.0;
                                    sAllowV[2] = boro[i].VZ;
                                    interval = 1;
                                } else {
                                    sAllowV[0] = 0.0;
                                    sAllowV[1] = 0.0;
                                    sAllowV[2] = 0.0;
                                    interval = 1;
                                }
                                // Rotation per sub-step.
                                aAllowV[0] = boro[i].alphaV / interval;
                                aAllowV[1] = boro[i].betaV / interval;
                                aAllowV[2] = boro[i].ganmaV / interval;
                                // Halves the step while the rotation per step exceeds 4/60 rad
                                // (about 3.8°). Turning 20° per frame at speed 4 starts with 2
                                // steps of 0.17 rad and ends with 8 steps of 0.044 rad. Linear and
                                // angular steps are halved together, so the frame's total motion
                                // is unchanged.
                                while (distancePP(aAllowV[0] * 60, aAllowV[1] * 60, aAllowV[2] * 60) > 4.0) {
                                    sAllowV[0] /= 2.0;
                                    sAllowV[1] /= 2.0;
                                    sAllowV[2] /= 2.0;
                                    aAllowV[0] /= 2.0;
                                    aAllowV[1] /= 2.0;
                                    aAllowV[2] /= 2.0;
                                    interval *= 2;
                                }

                                // moveBoro may stop early on contact and return the contact point.
                                explPos[i] = moveBoro(i, interval, sAllowV, aAllowV);
                                boro[i].elemPos();
                                // Shifts the boro vertically so that its lowest point rests on y
                                // 0.
                                if (boro[i].lowestY != 0) {
                                    boro[i].CY -= boro[i].lowestY;
                                }

                                // A boro left inside a gate footprint between the posts is pushed
                                // out along z one unit at a time, away from the gate centre, and
                                // loses half its speed.
                                for (int j = 0; j < gates; j++) {
                                    if (plgGateBoro[j].contains(boro[i].CX, boro[i].CZ)) {
                                        if (boro[i].CX > -gate[j].HW && boro[i].CX < gate[j].HW) {
                                            // ゲートの外へ押し戻す
                                            double rvx = (boro[i].CZ - gate[j].CZ) / abs(boro[i].CZ - gate[j].CZ);
                                            while (plgGateBoro[j].contains(boro[i].CX, boro[i].CZ)) {
                                                boro[i].CZ += rvx;
                                            }
                                            boro[i].vel = 0.5 * boro[i].vel;
                                            if (boro[i].vel < 4.0) { // 停止
                                                boro[i].vel = 0.0;
                                            }
                                            boro[i].velChanged();
                                            if (i != selB) {
                                                boro[i].modeChange();
                                            }
                                        }
                                    }
                                }
                                break;
                            case 2: // (2:飛翔中)
                                // First frame of a flight: the vertical speed's magnitude is added
                                // forward through the pitch (sin ganma along the heading) and
                                // sideways through the roll (sin alpha along the body's side).
                                if (boro[i].jumpTime == 0) {
                                    // 跳び出しの初速度を体の傾きから求める
                                    double ψ, θ, sψ, cθ, sθ, cφ, sφ, abVY0;
                                    ψ = boro[i].ganma;
                                    θ = boro[i].alpha;
                                    sψ = -Math.sin(ψ);
                                    cθ = Math.cos(boro[i].beta);       // (cθ, sθ) : 進行方向の単位ﾍﾞｸﾄﾙ
                                    sθ = -Math.sin(boro[i].beta);
                                    cφ = Math.cos(boro[i].beta - Math.PI/2); // (cφ, sφ) : 体の横方向の単位ﾍﾞｸﾄﾙ
                                    sφ = -Math.sin(boro[i].beta - Math.PI/2);
                                    abVY0 = abs(boro[i].VY0);
                                    boro[i].jumpVX = boro[i].VX + abVY0 * (sψ * cθ);
                                    boro[i].VY = boro[i].VY0;
                                    boro[i].jumpVZ = boro[i].VZ + abVY0 * (sψ * sθ);
                                    boro[i].jumpVX += abVY0 * (Math.sin(θ) * cφ);
                                    boro[i].jumpVZ += abVY0 * (Math.sin(θ) * sφ);
                                }
                                double preVY;
                                preVY = boro[i].VY;
                                // Vertical speed after jumpTime frames. When the sign flips
                                // between frames the apex is pinned: jumpTime becomes VY0 /
                                // Gravity and VY becomes 0.
                                boro[i].VY = boro[i].VY0 - Gravity * boro[i].jumpTime;
                                if (preVY * boro[i].VY < 0.0) {
                                    // 頂点を越える瞬間は鉛直速度を 0 とする
                                    boro[i].jumpTime = boro[i].VY0 / Gravity;
                                    boro[i].VY = 0.0;
                                }
                                boro[i].jumpTime++;

                                // Flight sub-steps are at most 2 units long along the 3D velocity,
                                // so 30 units per frame gives 15 steps.
                                double vDist = distancePP(boro[i].jumpVX,
                                                          boro[i].VY,
                                                          boro[i].jumpVZ); // 次の DELTA ﾀｲﾑに移動する距離
                                if (vDist > 0.0) {
                                    double maxDv = 2.0;
                                    if (vDist > maxDv) {
                                        sAllowV[0] = maxDv * boro[i].jumpVX / vDist;
                                        sAllowV[1] = maxDv * boro[i].VY / vDist;
                                        sAllowV[2] = maxDv * boro[i].jumpVZ / vDist;
                                        interval = (int)(vDist / maxDv);
                                    } else {
                                        sAllowV[0] = boro[i].jumpVX;
                                        sAllowV[1] = boro[i].VY;
                                        sAllowV[2] = boro[i].jumpVZ;
                                        interval = 1;
                                    }
                                } else {
                                    sAllowV[0] = 0.0;
                                    sAllowV[1] = 0.0;
                                    sAllowV[2] = 0.0;
                                }
                                aAllowV[0] = boro[i].alphaV / interval;
                                aAllowV[1] = boro[i].betaV / interval;
                                aAllowV[2] = boro[i].ganmaV / interval;
                                while (distancePP(aAllowV[0] * 60, aAllowV[1] * 60, aAllowV[2] * 60) > 4.0) {
                                    sAllowV[0] /= 2.0;
                                    sAllowV[1] /= 2.0;
                                    sAllowV[2] /= 2.0;
                                    aAllowV[0] /= 2.0;
                                    aAllowV[1] /= 2.0;
                                    aAllowV[2] /= 2.0;
                                    interval *= 2;
                                }

                                explPos[i] = moveBoro(i, interval, sAllowV, aAllowV);
                                boro[i].elemPos();
                                // Touchdown: the boro snaps to the ground, plays the landing sound
                                // if it fell faster than 50 within 1000 of the selected boro,
                                // returns to ground state and starts restoring roll and pitch.
                                if (boro[i].lowestY <= 0) { // 地面到達
                                    boro[i].CY -= boro[i].lowestY;
                                    if (isSound) {
                                        nbCX = boro[i].CX - boro[selB].CX; // 聞き手と話し手の相対座標
                                        nbCY = 0.0;
                                        nbCZ = boro[i].CZ - boro[selB].CZ;
                                        if (boro[i].VY < -50.0 && distancePP(nbCX, nbCY, nbCZ) < 1000) { // 近い場合に音を出す
                                            boroland.play();
                                        }
                                    }
                                    boroStatus[i] = 0; // 選手状態 (0:地上)
                                    if (boro[i].transRoll == 0) {
                                        if (boro[i].alpha > 0.0) {
                                            boro[i].alphaV = -20 * deg1;
                                            boro[i].isRestoreAlpha = true;
                                            boro[i].transRoll = 2;
                                        } else if (boro[i].alpha < 0.0) {
                                            boro[i].alphaV = 20 * deg1;
                                            boro[i].isRestoreAlpha = true;
                                            boro[i].transRoll = 2;
                                        }
                                    }
                                    if (boro[i].longiRoll == 0) {
                                        if (boro[i].ganma > 0.0) {
                                            boro[i].ganmaV = -20 * deg1;
                                            boro[i].isRestoreGanma = true;
                                            boro[i].longiRoll = 2;
                                        } else if (boro[i].ganma < 0.0) {
                                            boro[i].ganmaV = 20 * deg1;
                                            boro[i].isRestoreGanma = true;
                                            boro[i].longiRoll = 2;
                                        }
                                    }

                                    // 着地の煙。粒の大きさは、着地時の速度が速いほど大きくする
                                    isDust[i] = true;
                                    // Landing dust: six puffs. The first sits at the lowest
                                    // element; each of the others sits 10 units out at j × 60°
                                    // plus its own random angle within ±45° of the heading.
                                    isDustInc[i] = true;
                                    dustBlur[i] = 1.0;
                                    dustCX[i][0] = dustIniX[i] = boro[i].elem[boro[i].lowestE].CX;
                                    dustCY[i][0] = dustIniY[i] = 0.0;
                                    dustCZ[i][0] = dustIniZ[i] = boro[i].elem[boro[i].lowestE].CZ;
                                    for (int j = 0; j < maxDusts; j++) {
                                        // Puff size grows with landing speed: falling at 80 gives
                                        // 16, and anything under 10 is raised to 10.
                                        dustSize[i][j] = (int)(-boro[i].VY * 0.2);
                                        if (dustSize[i][j] < 10) {
                                            dustSize[i][j] = 10;
                                        }
                                        if (j > 0) {
                                            double randGanma = boro[i].beta + rand.nextDouble() * Math.PI / 2 - Math.PI / 4;
                                            double α = Math.PI / 3;
                                            dustCX[i][j] = dustIniX[i] + 10 * Math.cos(randGanma + j * α);
                                            dustCY[i][j] = dustIniY[i];
                                            dustCZ[i][j] = dustIniZ[i] - 10 * Math.sin(randGanma + j * α);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                            // The drawn puff count rises to 6, falls back to 1 and repeats, while
                            // the fade is multiplied by 0.8 each frame. 0.8 to the 11th power is
                            // below 0.1, so the cloud switches off after 11 frames.
                            if (isDust[i]) {
                                if (isDustInc[i]) {
                                    if (dustCount[i] < maxDusts) {
                                        dustCount[i]++;
                                    } else {
                                        isDustInc[i] = false;
                                    }
                                } else {
                                    if (dustCount[i] > 1) {
                                        dustCount[i]--;
                                    } else {
                                        isDustInc[i] = true;
                                    }
                                }
                                dusts[i] = dustCount[i];
                                dustBlur[i] *= 0.8;
                                if (dustBlur[i] < 0.1) {
                                    isDust[i] = false;
                                }
                                // Only the puffs in use are projected. A puff whose screen radius
                                // rounds to 0 is hidden, so paintDust never gets radius 0.
                                for (int j = 0; j < dusts[i]; j++) {
                                    int dIndex = dustStartIndex[i] + j;
                                    objVisible[dIndex] = PRJ.displayPos(dustCX[i][j], dustCY[i][j], dustCZ[i][j]);
                                    if (objVisible[dIndex]) {
                                        objDistance[dIndex] = PRJ.distance;
                                        dustPPR[i][j] = PRJ.ppr;
                                        // 発生時以外はぶわっとさせる
                                        if (j > 0) {
                                            dustSize[i][j] *= 1.2;
                                        }
                                        dustR[i][j] = (int)(dustSize[i][j] * dustPPR[i][j]);
                                        if (dustR[i][j] == 0) {
                                            objVisible[dIndex] = false;
                                        }
                                    }
                                }
                                // Unused puff slots are hidden.
                                for (int j = dusts[i]; j < maxDusts; j++) {
                                    objVisible[dustStartIndex[i] + j] = false;
                                }
                            } else {
                                for (int j = 0; j < maxDusts; j++) {
                                    objVisible[dustStartIndex[i] + j] = false;
                                }
                            }
                            // The hit point is projected and drawn as a flash of radius 80 × ppr.
                            if (explPos[i][0] != -1) {
                                objVisible[explStartIndex[i]] = PRJ.displayPos(explPos[i][0], explPos[i][1], explPos[i][2]);
                                if (objVisible[explStartIndex[i]]) {
                                    objDistance[explStartIndex[i]] = PRJ.distance;
                                    explX[i] = PRJ.dcx + gcx;
                                    explY[i] = PRJ.dcy + gcy;
                                    explR[i] = (int)(80 * PRJ.ppr);
                                }
                            } else {
                                objVisible[explStartIndex[i]] = false;
                            }
                        }
                        if (gameStatus == gameBeginning) {
                            initStage();
                        }
                    }

                    // The ship moves only while it is shown.
                    if (isDispShip) {
                        moveShip();
                    }
                    // Ground grid around the point where the view meets the ground. zeroMax is a
                    // screen row below the horizon (half way to the bottom, or half way from the
                    // top when reversed), and X0, Y0, Z0 is that row's point on the screen plane.
                    double zeroY, zeroMax;
                    double X0, Y0, Z0, gX, gZ;
                    zeroY = Projector.eyeLen * Math.tan(Projector.ganma) + gcy;
                    if (zeroY < 0.0) {
                        zeroY = 0.0;
                    } else if (zeroY > stageH) {
                        zeroY = stageH;
                    }
                    if (Projector.reverse) {
                        zeroMax = zeroY / 2.0 - gcy;
                    } else {
                        zeroMax = (stageH + zeroY) / 2.0 - gcy;
                    }
                    X0 = Projector.onscreenX0 + Projector.axisY_l * zeroMax;
                    Y0 = Projector.onscreenY0 + Projector.axisY_m * zeroMax;
                    Z0 = Projector.onscreenZ0 + Projector.axisY_n * zeroMax;

                    // 視線と地面との交点
                    gX = Y0 * (Projector.eyeX - X0) / (Y0 - Projector.eyeY) + X0;
                    // The line from the eye through that screen point, cut with y = 0.
                    gZ = Y0 * (Projector.eyeZ - Z0) / (Y0 - Projector.eyeY) + Z0;

                    int[] bX = new int[3], bY = new int[3];
                    // Grid lines every 400 units within 1600 of that point, drawn as chords of a
                    // circle of radius 1600 (1600² = 2560000) and clipped to the limits. The first
                    // and last lines of the range are red, the others dark grey.
                    for (int ibnd = ibnd0; ibnd < ibnd1; ibnd++) { // 交点付近のます目の線の表示(外枠は赤)
                        int iX0 = ibnd * 400;
                        if (distanceLP(new double[]{1.0, 0.0, 0.0}, new double[]{WLimit, 0.0, iX0}, gX, 0.0, gZ) < 1600) {
                            // Half chord length: at 1000 from the centre it is √(2560000 -
                            // 1000000) ≈ 1249.
                            double X2 = Math.sqrt(2560000 - (gZ - iX0) * (gZ - iX0));
                            bX[0] = (int)(gX - X2);
                            if (bX[0] < WLimit) {
                                bX[0] = WLimit;
                            }
                            bX[2] = iX0;
                            bY[0] = (int)(gX + X2);
                            if (bY[0] > ELimit) {
                                bY[0] = ELimit;
                            }
                            bY[2] = iX0;
                            drawLine(bX, bY, (ibnd > ibnd0 && ibnd < ibnd1-1) ? 0x444444 : 0xFF0000);
                        }
                    }
                    for (int jbnd = jbnd0; jbnd < jbnd1; jbnd++) {
                        int jX0 = jbnd * 400;
                        if (distanceLP(new double[]{0.0, 0.0, 1.0}, new double[]{jX0, 0.0, NLimit}, gX, 0.0, gZ) < 1600) {
                            double X2 = Math.sqrt(2560000 - (gX - jX0) * (gX - jX0));
                            bX[0] = jX0;
                            bX[2] = (int)(gZ - X2);
                            if (bX[2] < NLimit) {
                                bX[2] = NLimit;
                            }
                            bY[0] = jX0;
                            bY[2] = (int)(gZ + X2);
                            if (bY[2] > SLimit) {
                                bY[2] = SLimit;
                            }
                            drawLine(bX, bY, (jbnd > jbnd0 && jbnd < jbnd1-1) ? 0x444444 : 0xFF0000);
                        }
                    }

                    final Polygon pg = boroground;
                    for (int i = 0; i < pg.npoints - 1; i++) {
                        bX[0] = pg.xpoints[i];
                        bX[2] = pg.ypoints[i];
                        bY[0] = pg.xpoints[i + 1];
                        bY[2] = pg.ypoints[i + 1];
                        if (i == 1) {
                            drawLine(bX, bY, (0<<16) | (255<<8) | 0);
                        } else {
                            drawLine(bX, bY, (255<<16) | (255<<8) | 255);
                        }
                    }
                    bX[0] = pg.xpoints[pg.npoints - 1]; // 最後の頂点と最初の頂点をつなぐ線を加える
                    bX[2] = pg.ypoints[pg.npoints - 1];
                    bY[0] = pg.xpoints[0];
                    bY[2] = pg.ypoints[0];
                    drawLine(bX, bY, (255<<16) | (0<<8) | 0);

                    // スタートとゴールの門
                    if (PRJ.displayPos(0, 0, borogrndZ[2])) {
                        if (boroDir[selB] == 0) {
                            for (int i = 0; i < startF.Ms; i++) {
                                for (int j = 0; j < startF.Fs[i]; j++) {
                                    paintFace(startF.faces[i][j], startF.col, boroBCol, PRJ.ppr * 2, 0x78);
                                }
                            }
                        } else {
                            for (int i = 0; i < goalF.Ms; i++) {
                                for (int j = 0; j < goalF.Fs[i]; j++) {
                                    paintFace(goalF.faces[i][j], goalF.col, boroBCol, PRJ.ppr * 2, 0x78);
                                }
                            }
                        }
                    }
                    if (PRJ.displayPos(arrow.CX, 0, arrow.CZ)) {
                        paintFace(arrow.face, arrow.col, boroBCol, PRJ.ppr * 2, 0x78);
                    }

                    double pX = Projector.eyeX;
                    double pY = Projector.eyeY;
                    double pZ = Projector.eyeZ;
                    double[][][] elemDepth = new double[boros][Boro.elems][];
                    boolean[][] elemIsPainted = new boolean[boros][Boro.elems];
                    for (int i = 0; i < boros; i++) {
                        boro[i].elemPos();
                        for (int j = 0; j < Boro.elems; j++) {
                            elemDepth[i][j] = new double[boro[i].elem[j].Fs];
                            for (int k = 0; k < boro[i].elem[j].Fs; k++) {
                                Face bElemF = boro[i].elem[j].faces[k];
                                int dIndex = elemStartIndex[i][j] + k;
                                bElemF.setFaceNormal();
                                double[] fC = bElemF.getFaceCenter();
                                objVisible[dIndex] = PRJ.displayPos(fC[0], fC[1], fC[2]);
                                if (objVisible[dIndex]) {
                                    if (!isBirdsEye && PRJ.ppr < 0.01) {
                                        objVisible[dIndex] = false;
                                    } else {
                                        objVisible[dIndex] = (fC[0] - pX) * bElemF.nx
                                                             + (fC[1] - pY) * bElemF.ny
                                                             + (fC[2] - pZ) * bElemF.nz < 0.0;
                                        if (objVisible[dIndex]) {
                                            elemDepth[i][j][k] = PRJ.ppr * 2;
                                            objDistance[dIndex] = PRJ.distance;
                                            elemIsPainted[i][j] = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    double[][] legLDepth = new double[boros][Boro.legFs], legRDepth = new double[boros][Boro.legFs];
                    for (int i = 0; i < boros; i++) {
                        for (int j = 0; j < Boro.legFs; j++) {
                            Face lLegF = boro[i].legLFaces[j];
                            int lIndex = legLStartIndex + i * Boro.legFs + j;
                            lLegF.setFaceNormal();
                            double[] fC = lLegF.getFaceCenter();
                            objVisible[lIndex] = PRJ.displayPos(fC[0], fC[1], fC[2]);
                            if (objVisible[lIndex]) {
                                if (!isBirdsEye && PRJ.ppr < 0.01) {
                                    objVisible[lIndex] = false;
                                } else {
                                    objVisible[lIndex] = (fC[0] - pX) * lLegF.nx
                                                         + (fC[1] - pY) * lLegF.ny
                                                         + (fC[2] - pZ) * lLegF.nz < 0.0;
                                    if (objVisible[lIndex]) {
                                        legLDepth[i][j] = PRJ.ppr * 2;
                                        objDistance[lIndex] = PRJ.distance;
                                    }
                                }
                            }

                            Face rLegF = boro[i].legRFaces[j];
                            int rIndex = legRStartIndex + i * Boro.legFs + j;
                            rLegF.setFaceNormal();
                            fC = rLegF.getFaceCenter();
                            objVisible[rIndex] = PRJ.displayPos(fC[0], fC[1], fC[2]);
                            if (objVisible[rIndex]) {
                                if (!isBirdsEye && PRJ.ppr < 0.01) {
                                    objVisible[rIndex] = false;
                                } else {
                                    objVisible[rIndex] = (fC[0] - pX) * rLegF.nx
                                                         + (fC[1] - pY) * rLegF.ny
                                                         + (fC[2] - pZ) * rLegF.nz < 0.0;
                                    if (objVisible[rIndex]) {
                                        legRDepth[i][j] = PRJ.ppr * 2;
                                        objDistance[rIndex] = PRJ.distance;
                                    }
                                }
                            }
                        }
                    }

                    double[][] gateDepth = new double[gates][Gate.Fs];
                    boolean gateIsPainted[] = new boolean[gates];
                    for (int i = 0; i < gates; i++) {
                        for (int j = 0; j < Gate.Fs; j++) {
                            Face gateF = gate[i].faces[j];
                            double[] gFC = gate[i].faceCenter[j];
                            int gIndex = gateStartIndex + i * Gate.Fs + j;
                            objVisible[gIndex] = PRJ.displayPos(gFC[0], gFC[1], gFC[2]);
                            if (objVisible[gIndex]) {
                                if (!isBirdsEye && PRJ.ppr < 0.01) {
                                    objVisible[gIndex] = false;
                                } else {
                                    gateIsPainted[i] = true;
                                    objVisible[gIndex] = (gFC[0] - pX) * gateF.nx
                                                         + (gFC[1] - pY) * gateF.ny
                                                         + (gFC[2] - pZ) * gateF.nz < 0.0;
                                    if (objVisible[gIndex]) {
                                        gateDepth[i][j] = PRJ.ppr * 2;
                                        objDistance[gIndex] = PRJ.distance;
                                    }
                                }
                            }
                        }
                    }

                    double[][] signalDepth = new double[2][SignalBox.BFs];
                    boolean[] signalIsPainted = new boolean[2];
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < SignalBox.BFs; j++) {
                            Face signalBoxF = sigBox[i].boxFaces[j];
                            double[] sBFC = sigBox[i].faceCenter[j];
                            int sIndex = signalStartIndex + i * SignalBox.BFs + j;
                            objVisible[sIndex] = PRJ.displayPos(sBFC[0], sBFC[1], sBFC[2]);
                            if (objVisible[sIndex]) {
                                if (!isBirdsEye && PRJ.ppr < 0.01) {
                                    objVisible[sIndex] = false;
                                } else {
                                    signalIsPainted[i] = true;
                                    objVisible[sIndex] = (sBFC[0] - pX) * signalBoxF.nx
                                                         + (sBFC[1] - pY) * signalBoxF.ny
                                                         + (sBFC[2] - pZ) * signalBoxF.nz < 0.0;
                                    if (objVisible[sIndex]) {
                                        signalDepth[i][j] = PRJ.ppr * 2;
                                        objDistance[sIndex] = PRJ.distance;
                                    }
                                }
                            }
                        }
                    }

                    double[] shipDepth = new double[188];
                    boolean shipIsPainted = false;
                    if (isDispShip) {
                        for (int i = 0; i < 188; i++) {
                            Face sFib = ship.faces[i];
                            double[] sFC = sFib.getFaceCenter();
                            int sIndex = shipStartIndex + i;
                            objVisible[sIndex] = PRJ.displayPos(sFC[0], sFC[1], sFC[2]);
                            if (objVisible[sIndex]) {
                                if (!isBirdsEye && PRJ.ppr < 0.01) {
                                    objVisible[sIndex] = false;
                                } else {
                                    shipIsPainted = true;
                                    sFib.setFaceNormal();
                                    if (objVisible[sIndex] = (sFC[0] - pX) * sFib.nx
                                                             + (sFC[1] - pY) * sFib.ny
                                                             + (sFC[2] - pZ) * sFib.nz < 0.0) {
                                        shipDepth[i] = PRJ.ppr * 2;
                                        objDistance[sIndex] = PRJ.distance;
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < 188; i++) {
                            objVisible[shipStartIndex + i] = false;
                        }
                    }

                    double[][] cloudDepth = new double[clouds][];
                    for (int j = 0; j < clouds; j++) {
                        cloudDepth[j] = new double[cloudElems[j]];
                        for (int k = 0; k < cloudElems[j]; k++) {
                            int dIndex = cloudStartIndex[j] + k;
                            objVisible[dIndex] = PRJ.displayPos(cloudX[j][k], cloudY[j][k], cloudZ[j][k]);
                            if (objVisible[dIndex]) {
                                cloudSR[j][k] = (int)(cloudR[j][k] * PRJ.ppr);
                                if (cloudSR[j][k] > 1) {
                                    cloudSX[j][k] = PRJ.dcx + gcx;
                                    cloudSY[j][k] = PRJ.dcy + gcy;
                                    if (polyScrn.contains(cloudSX[j][k], cloudSY[j][k])) {
                                        cloudDepth[j][k] = (PRJ.ppr > 0.1) ? PRJ.ppr : 0.1;
                                        objDistance[dIndex] = PRJ.distance;
                                    } else {
                                        objVisible[dIndex] = false;
                                    }
                                } else {
                                    objVisible[dIndex] = false;
                                }
                            }
                        }
                    }
                    isPaintedOnGrnd = new boolean[stageW * stageH];
                    if (!isEyeUnderGrnd) { // 地面より上から見ているとき、影を描く
                        if (isDispShip && shipIsPainted) {
                            paintFace_s(ship.faces, 188);
                        }
                        for (int i = 0; i < gates; i++) {
                            if (gateIsPainted[i]) {
                                paintFace_s(gate[i].faces, Gate.Fs);
                            }
                        }
                        for (int i = 0; i < boros; i++) {
                            for (int j = 0; j < Boro.elems; j++) {
                                if (j != 6 && j != 7) {
                                    if (elemIsPainted[i][j]) {
                                        paintFace_s(boro[i].elem[j].faces, boro[i].elem[j].Fs);
                                    }
                                }
                            }
                            paintFace_s(boro[i].legLFaces, Boro.legFs);
                            paintFace_s(boro[i].legRFaces, Boro.legFs);
                        }
                        for (int i = 0; i < 2; i++) {
                            if (signalIsPainted[i]) {
                                paintFace_s(sigBox[i].boxFaces, SignalBox.BFs);
                            }
                        }
                    }

                    for (int i = 0; i < objs; i++) {
                        oDepth[i] = new ObjDepth(objDisp[i], objDistance[i], objVisible[i]);
                    }
                    Arrays.sort(oDepth, new ObjDepthComparator());

                    // 距離 0 のオブジェクトに達したら描画を終える
                    for (int i = 0; i < objs && oDepth[i].distance != 0.0; i++) {
                        if (oDepth[i].visible) {
                            int objNo = oDepth[i].objNo;
                            if (objNo < legLStartIndex) {
                                int x = belongToBoro[objNo], y = belongToElem[objNo],
                                    z = objNo - elemStartIndex[x][y];
                                if (!((y == 6 || y == 7)
                                      && z == intRand(2) + 5)) {
                                    paintFace(boro[x].elem[y].faces[z],
                                              boro[x].elem[y].col,
                                              boroBCol,
                                              elemDepth[x][y][z],
                                              0x78);
                                } else {
                                    paintFace(boro[x].elem[y].faces[z],
                                              boro[x].elem[y].col,
                                              boroBCol,
                                              elemDepth[x][y][z],
                                              0);
                                }
                            } else if (objNo < legRStartIndex) {
                                int x = (objNo - legLStartIndex) % Boro.legFs, y = (objNo - legLStartIndex) / Boro.legFs;
                                paintFace(boro[y].legLFaces[x],
                                          bodyCol[y],
                                          boroBCol,
                                          legLDepth[y][x],
                                          0x78);
                            } else if (objNo < gateStartIndex) {
                                int x = (objNo - legRStartIndex) % Boro.legFs, y = (objNo - legRStartIndex) / Boro.legFs;
                                paintFace(boro[y].legRFaces[x],
                                          bodyCol[y],
                                          boroBCol,
                                          legRDepth[y][x],
                                          0x78);
                            } else if (objNo < signalStartIndex) {
                                int x = (objNo - gateStartIndex) % Gate.Fs, y = (objNo - gateStartIndex) / Gate.Fs;
                                paintFace(gate[y].faces[x],
                                          gate[y].col[x],
                                          boroBCol,
                                          gateDepth[y][x],
                                          0x78);
                            } else if (objNo < shipStartIndex) {
                                int x = (objNo - signalStartIndex) / SignalBox.BFs;
                                int y = (objNo - signalStartIndex) % SignalBox.BFs;
                                paintFace(sigBox[x].boxFaces[y],
                                          sigBox[x].bcol[y],
                                          boroBCol,
                                          signalDepth[x][y],
                                          0x78);
                                // The lamp face is painted over the front face.
                                if (y == SignalBox.FrontFace) {
                                    paintFace(sigBox[x].sigFace,
                                              sigBox[x].scol,
                                              boroBCol,
                                              1,
                                              0);
                                }
                            } else if (objNo < dustStartIndex[0]) {
                                int x = objNo - shipStartIndex;
                                Face sFaic = ship.faces[x];
                                if (x < 186) {
                                    paintFace(sFaic,
                                              ship.col[x],
                                              skyCol,
                                              shipDepth[x],
                                              0x78);
                                } else {
                                    paintFace(sFaic,
                                              ship.col[x],
                                              skyCol,
                                              1,
                                              0);
                                }
                                // 船尾両翼も描く
                                if (x == 76) {
                                    ship.sbrVtxPos();
                                    for (int k = 0; k < 8; k++) {
                                        ship.sbrFaces[k].setFaceNormal();
                                        paintFace(ship.sbrFaces[k],
                                                  ship.sbCol[k],
                                                  skyCol,
                                                  shipDepth[x],
                                                  0x78);
                                    }
                                    continue;
                                }
                                if (x == 85) {
                                    ship.sblVtxPos();
                                    for (int k = 0; k < 8; k++) {
                                        ship.sblFaces[k].setFaceNormal();
                                        paintFace(ship.sblFaces[k],
                                                  ship.sbCol[k],
                                                  skyCol,
                                                  shipDepth[x],
                                                  0x78);
                                    }
                                }
                            } else if (objNo < explStartIndex[0]) {
                                int x = (objNo - dustStartIndex[0]) / maxDusts;
                                int y = (objNo - dustStartIndex[0]) % maxDusts;
                                paintDust(x, y);
                            } else if (objNo < cloudStartIndex[0]) {
                                int x = objNo - explStartIndex[0];
                                paintExpl(explX[x], explY[x], explR[x]);
                            } else {
                                int x = cloudElemBelongTo[objNo - cloudStartIndex[0]];
                                int y = objNo - cloudStartIndex[x];
                                paintCloud(x, y, cloudDepth[x][y]);
                            }
                        }
                    }
                    switch (gameStatus) {
                    case 0:
                        if (runIntro > 1) {
                            if (boy < gbIniY) {
                                boy += 8;
                            } else {
                                if (boy > gbIniY) {
                                    boy = gbIniY;
                                }
                            }
                            drawObj(pixGameBoroX[36], pixGameBoroY[36], pixGameBoroCol[36], stageW / 2, boy,
                                    1);
                            if (gi0X > giCX) {
                                gi0X -= 8;
                            } else if (gi0X < giCX) {
                                gi0X = giCX;
                            }
                            drawInfo(pixGInfo0, gi0X, gi0Y, gInfo0W, gInfo0H);
                            if (gi1X > giCX) {
                                gi1X -= 8;
                            } else if (gi1X < giCX) {
                                gi1X = giCX;
                            }
                            drawInfo(pixGInfo1, gi1X, gi1Y, gInfo1W, gInfo1H);
                            if (giSX > giCX) {
                                giSX -= 8;
                            } else if (giSX < giCX) {
                                giSX = giCX;
                            }
                            drawInfo(pixStart, giSX, giSY, startW, startH);
                        }
                        break;
                    case gameBeginning: // スタート準備中
                        // State 1 moves everything away: the sprite up to -imgGBH and each strip right
                        // to stageW plus its width.
                        if (boy > -imgGBH) {
                            boy -= 16;
                        } else if (boy < -imgGBH) {
                            boy = -imgGBH;
                        }
                        drawObj(pixGameBoroX[36], pixGameBoroY[36], pixGameBoroCol[36], stageW / 2, boy, 1);
                        if (gi0X < stageW + gInfo0W) {
                            gi0X += 8;
                        } else if (gi0X > stageW + gInfo0W) {
                            gi0X = stageW + gInfo0W;
                        }
                        drawInfo(pixGInfo0, gi0X, gi0Y, gInfo0W, gInfo0H);
                        if (gi1X < stageW + gInfo1W) {
                            gi1X += 8;
                        } else if (gi1X > stageW + gInfo1W) {
                            gi1X = stageW + gInfo1W;
                        }
                        drawInfo(pixGInfo1, gi1X, gi1Y, gInfo1W, gInfo1H);
                        if (giSX < stageW + startW) {
                            giSX += 8;
                        } else if (giSX > stageW + startW) {
                            giSX = stageW + startW;
                        }
                        drawInfo(pixStart, giSX, giSY, startW, startH);
                        if (System.currentTimeMillis() - startTimeCount > 1000) {
                            startTimeCount = System.currentTimeMillis();
                            startCountDown--;
                            if (startCountDown < 0) {
                                startCountDown = 0;
                            }
                            if (startCountDown == 0) {
                                gameStatus = gameBegun;
                                for (int i = 0; i < boros; i++) {
                                    score[i] = 0;
                                }
                                lblSValue.setText("0");
                                lblTValue.setText("0");
                                isMeasureTime = true;
                                begunTime = System.currentTimeMillis();
                                if (isSound) {
                                    race_start.play();
                                }
                                if (isBGM) {
                                    MidiEngine.play(1);
                                }
                            }
                        }
                        if (pixGo[startCountDown] != null) {
                            drawInfo(pixGo[startCountDown],
                                     stageW / 2,
                                     stageH - goH[startCountDown],
                                     goW[startCountDown],
                                     goH[startCountDown]);
                        }
                        break;
                    case gameOver:
                        if (System.currentTimeMillis() - endTime > 5000) {
                            if (isBGM) {
                                MidiEngine.play(0);
                            }
                            gameStatus = gameIdle; // 順位発表
                        }

                        if (cooldown == 1) {
                            if (isSound) {
                                race_finish.play();
                            }
                        }

                        cooldown++;
                        requestFocusInWindow();
                        break;
                    case gameIdle:
                        if (boy < gbIniY) {
                            boy += 8;
                        } else if (boy > gbIniY) {
                            boy = gbIniY;
                        }
                        drawObj(pixGameBoroX[36], pixGameBoroY[36], pixGameBoroCol[36], stageW / 2, boy, 1);
                        if (gi0X > giCX) {
                            gi0X -= 8;
                        } else if (gi0X < giCX) {
                            gi0X = giCX;
                        }
                        drawInfo(pixGInfo0, gi0X, gi0Y, gInfo0W, gInfo0H);
                        if (gi1X > giCX) {
                            gi1X -= 8;
                        } else if (gi1X < giCX) {
                            gi1X = giCX;
                        }
                        drawInfo(pixGInfo1, gi1X, gi1Y, gInfo1W, gInfo1H);
                        if (giSX > giCX) {
                            giSX -= 8;
                        } else if (giSX < giCX) {
                            giSX = giCX;
                        }
                        drawInfo(pixStart, giSX, giSY, startW, startH);
                        break;
                    default:
                        break;
                    }

                    startLeft = giSX - 40;
                    startTop = giSY - 11;
                    int[] startX = { startLeft,
                                     startLeft + startW,
                                     startLeft + startW,
                                     startLeft };
                    int[] startY = { startTop,
                                     startTop,
                                     startTop + startH,
                                     startTop + startH };
                    polyBtnStart = new Polygon(startX, startY, 4);
                } else {  // isAppRunning == false
                    System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                    if (isIntro1_0) {
                        prog += 2;
                        if (prog > 256) {
                            prog = 256;
                        }
                        boroFrame += (int)(8.0 - 7.0 * prog / 256.0);
                        if (boroFrame > 71) {
                            boroFrame = 0;
                        }
                        if (prog == 256) {
                            if (boroFrame == 36) {
                                isIntro1_0 = false;
                            }
                        }
                    } else {
                        int jj = 0;
                        if (gi0X > stageW / 2) {
                            boy -= 16;
                            if (boy < -imgGBH) {
                                boy = -imgGBH;
                                jj++;
                            }
                        }
                        gi0X += 16;
                        if (gi0X > stageW + gInfo0W) {
                            gi0X = stageW + gInfo0W;
                            jj++;
                        }
                        gi1X += 15;
                        if (gi1X > stageW + gInfo1W) {
                            gi1X = stageW + gInfo1W;
                            jj++;
                        }
                        giSX += 14;
                        if (giSX > stageW + startW) {
                            giSX = stageW + startW;
                            jj++;
                        }
                        drawInfo(pixGInfo0, gi0X, gi0Y, gInfo0W, gInfo0H);
                        drawInfo(pixGInfo1, gi1X, gi1Y, gInfo1W, gInfo1H);
                        drawInfo(pixStart, giSX, giSY, startW, startH);

                        startLeft = giCX - 40;
                        startTop = giSY - 11;
                        int[] startX2 = {startLeft,
                                         startLeft + startW,
                                         startLeft + startW,
                                         startLeft};
                        int[] startY2 = {startTop,
                                         startTop,
                                         startTop + startH,
                                         startTop + startH};
                        polyBtnStart = new Polygon(startX2, startY2, 4);

                        if (jj == 4) {
                            isPrologue = true;
                            runIntro = 3;
                            Projector.eyeY = 1000;
                            Projector.ganma = 0.4;
                            isAppRunning = true;
                            m_wait = 80;
                        }
                    }

                    drawObj(pixGameBoroX[boroFrame],
                            pixGameBoroY[boroFrame],
                            pixGameBoroCol[boroFrame],
                            stageW / 2,
                            boy,
                            prog / 256.0);

                } // isAppRunning
                source.newPixels();

                if (isBoroGoal[selB]) {
                    gBuff.drawImage(m_off, 0, 0, this);
                    gBuff.setFont(fontComment);
                    gBuff.setColor(new Color(170, 204, 68));
                    String msg = "時間 " + strTimeRecord[selB];
                    gBuff.drawString(msg, stageW / 2 - fm.stringWidth(msg) / 2, stageH / 2);
                    msg = "順位 " + Integer.toString(boroRank[selB] + 1) + "位";
                    gBuff.drawString(msg, stageW / 2 - fm.stringWidth(msg) / 2, stageH / 2 + fm.getHeight());
                }
                Date date = new Date();
                gDate.clearRect(1, 1, 58, 22);
                gDate.drawString(df0.format(date), 0, 12);
                gDate.drawString(df1.format(date), 10, 22);

                nowMSec = System.currentTimeMillis();
                if (isMeasureTime) {
                    long time = (nowMSec - begunTime) / 1000;
                    lblTValue.setText(Long.toString(time));
                }
            }

            sleepThread();
            repaint();
        } // while thread=currentThread()
    }
	
	// Checks whether boro n has passed through its next gate (forward direction) or its previous
	// gate (reverse direction); updates the cleared state, the score and the gate highlight.
	private void chCleared(int n,double pRZ) {
		int j=nowBP[n];
		double pCY=boro[n].elem[5].CY;
		if(boroDir[n]==0){
			if((j==0||(j>0&&j<gates&&isCleared[n][j-1]))
			&&(pRZ>gate[j].CZ
				&&boro[n].CZ<gate[j].CZ
				&&pCY>gate[j].height
				&&boro[n].CX>-gate[j].HW
				&&boro[n].CX<gate[j].HW)){
				isCleared[n][j]=true;
				strCleared[n][j]=Integer.toString(j);
				nowBP[n]=++j;
				if(j<gates){
					score[n]+= (int)(((borogrndZ[2]-gate[j].CZ)/(double)(System.currentTimeMillis()-begunTime))*1000);
				}else{
					score[n]+= (int)(((borogrndZ[2]-borogrndZ[0])/(double)(System.currentTimeMillis()-begunTime))*1000);
				}
				if(n==selB){
					if(j<gates){
						redGate=j;
						for(int k=0;k<Gate.Fs;k++)gate[j].col[k]=gateColH;
						arrow.CZ=gate[j].CZ;
					}else{
						redGate=-1;
						arrow.CZ=borogrndZ[0];
					}
					arrow.vtxPos();
					for(int k=0;k<Gate.Fs;k++)gate[j-1].col[k]=gateCol;
					if(gameStatus>gameBeginning){
lblSValue.setText(Integer.toString(score[selB]));
					}
				}
			}
		}else{
			if(j==gates||(j>0&&j<gates&&isCleared[n][j])){
				j--;
				if((pRZ<gate[j].CZ
					&&boro[n].CZ>gate[j].CZ
					&&pCY>gate[j].height
					&&boro[n].CX>-gate[j].HW
					&&boro[n].CX<gate[j].HW)){
					nowBP[n]=j;
					isCleared[n][j]=true;
					strCleared[n][j]=Integer.toString(j);
					score[n]+= (int)((((borogrndZ[2]-borogrndZ[0])+(gate[j].CZ-borogrndZ[0]))/(double)(System.currentTimeMillis()-begunTime))*1000);
					if(n==selB){
if(gameStatus>gameBeginning)lblSValue.setText(Integer.toString(score[selB]));
						if(nowBP[n]>0){
							redGate=j-1;
							for(int k=0;k<Gate.Fs;k++)gate[j-1].col[k]=gateColH;
							arrow.CZ=gate[j-1].CZ;
						}else{
							redGate=-1;
							arrow.CZ=borogrndZ[2];
						}
						arrow.vtxPos();
						for(int k=0;k<Gate.Fs;k++)gate[j].col[k]=gateCol;
					}
				}
			}
		}
	}
	

	
	//*********************************************************************
	int[] moveBoro(int bn, int v, double[] rr, double[] ra){
	//ボロを動かし，ゲートの壁や他の車との衝突判定をするルーチン
	//	[0],[1],[2] = 当たった点 (当たらなければ -1)
	//*********************************************************************
		int[] hit = { -1, -1, -1}; //|bn...指定のbor|
		int i = 0;
		double oldCZ = boro[bn].CZ; //for chCleared
		

		while(i < v){
			i++;
			
			//並進
			if(boro[bn].lowestE < 4 || boroStatus[bn] == 2){//ELEM_RRの横枠以外(=0,1,2,3)の部分が地面より下
				boro[bn].CX += rr[0];
				boro[bn].CY += rr[1];
				boro[bn].CZ += rr[2];
				boro[bn].elemPos();
			}
			//回転
			if(boro[bn].transRoll != 0){
				if (boro[bn].isRestoreAlpha) {//回転の復元中
					//cancel rotalpha
					if (abs(boro[bn].alpha) > abs(ra[0])) {
						boro[bn].alpha = corrAngle180(boro[bn].alpha + ra[0]); //-直す
					} else {//復元完了
						boro[bn].alpha = 0;
						boro[bn].alphaV = 0;
						boro[bn].isRestoreAlpha = false;
						boro[bn].transRoll = 0;
					}
				} else { if (ra[0] != 0)boro[bn].alpha = corrAngle180(boro[bn].alpha + ra[0]); } //-直す	
				
				if(boroStatus[bn] < 2) boro[bn].centerPos(); //横回転したので
			}

			if(ra[1] != 0) boro[bn].beta = corrAngle360(boro[bn].beta + ra[1]);
			
			if (boro[bn].longiRoll != 0) {
				if (boro[bn].isRestoreGanma) {
					//cancel rotganma
					if (abs(boro[bn].ganma) > abs(ra[2])) {
						boro[bn].ganma = corrAngle180(boro[bn].ganma + ra[2]);
					} else {
						boro[bn].ganma = 0;
						boro[bn].ganmaV = 0;
						boro[bn].isRestoreGanma = false;
						boro[bn].longiRoll = 0;
					}
				} else {
					if (ra[2] != 0)
						boro[bn].ganma = corrAngle180(boro[bn].ganma + ra[2]);
				} 
				if(boroStatus[bn] < 2) boro[bn].centerPos(); //縦回転したので
			}
			
			boro[bn].elemPos();
			if(boroStatus[bn] == 2) chCleared(bn, oldCZ);
			
			
			
			//****** 屋根の内側にいたら 
			int gn = -1;
			for(int g=0; g<gates; g++){
				if(plgGateBoro[g].contains(boro[bn].CX, boro[bn].CZ)
				 && boro[bn].lowestY < gate[g].height){ //屋根の下までえぐれている
					gn = g;
					break;
				}
			}
			if(0<=gn){
				Gate gt = gate[gn];
				
				for(int be=0; be<Boro.elems; be++){
					for(int f=0; f<Gate.Fs; f++){
						int vn = gt.faces[f].vn;
						Face fc = gt.faces[f];
						//ゲートの中心 -> ボロ
						double[] cent = gt.faceCenter[f];
						double dis = (boro[bn].elem[be].CX - cent[0]) * fc.nx
								   + (boro[bn].elem[be].CY - cent[1]) * fc.ny
								   + (boro[bn].elem[be].CZ - cent[2]) * fc.nz;
						
						////\\\\面とボロが衝突しているか
						if(0<dis){
						 if(distanceHP(fc.nx, fc.ny, fc.nz, cent, boro[bn].elem[be].CX, boro[bn].elem[be].CY, boro[bn].elem[be].CZ) <= Boro.elemR[be]){
								
								double parX = boro[bn].elem[be].CX - fc.nx * dis; //ボロ中心の垂線が当たった点
								double parY = boro[bn].elem[be].CY - fc.ny * dis;
								double parZ = boro[bn].elem[be].CZ - fc.nz * dis;
								
								//ボロの中心の垂線が面の内側にあるかないか
								int[] x = new int[vn];
								int[] y = new int[vn];
								int[] z = new int[vn];
								for(int v2=0; v2<vn; v2++){x[v2] = (int) fc.v[v2].rx; y[v2] = (int) fc.v[v2].ry; z[v2] = (int) fc.v[v2].rz;}
								Polygon pXY = new Polygon(x,y,vn);
								Polygon pYZ = new Polygon(y,z,vn);
								Polygon pZX = new Polygon(z,x,vn);
								
								boolean from = false;
								if(fc.ny == 0.0){//横と平面にそこそこ垂直な面
									if(abs(fc.nx) > 0.8){
										from = pYZ.contains(parY, parZ);
									} else if(abs(fc.nz) > 0.8) {
										from = pXY.contains(parX, parY);
									} else {
										from = pXY.contains(parX, parY) && pYZ.contains(parY, parZ);
									}
								} else if(abs(fc.ny) == 1.0){//平面(上下)
										from = pZX.contains(parZ, parX);
								}
								if(from){
									double d = abs(boro[bn].vel);
									if(d<1.0) d = 1;
									
									//If the shot point is inside of the face
									boro[bn].CX += fc.nx * d;
									boro[bn].CY += fc.ny * d;
									boro[bn].CZ += fc.nz * d;
										
									if(boroStatus[bn] == 2){//jump
										double speX = boro[bn].jumpVX;
										double speY = boro[bn].VY;
										double speZ = boro[bn].jumpVZ;
										double spe  = -fc.nx * speX - fc.ny * speY - fc.nz * speZ; //法線ベクトルと現速度ベクトルの内積 //(*)

										boro[bn].VX = speX + 2 * spe * fc.nx; 
										boro[bn].VY0 = speY + 2 * spe * fc.ny;
										boro[bn].VZ = speZ + 2 * spe * fc.nz;
										boro[bn].jumpTime = 0; //初めから(*)の計算する
										
										if(be==2 || be==3){ //ボロの前の角か後の角が衝突した時
											boro[bn].ganma -= Math.PI/4 * boro[bn].vel / boro[bn].maxVel; //前傾
											boro[bn].ganmaV = -Math.PI/6;
											boro[bn].longiRoll = 2;
											boro[bn].isRestoreGanma = true;
											if(be==2){
												boro[bn].alpha -= Math.PI/6 * boro[bn].vel / boro[bn].maxVel; //アルファ更新
												boro[bn].alphaV = Math.PI/18;
												boro[bn].transRoll = 2;
												boro[bn].isRestoreAlpha = true;
											} else {
												boro[bn].alpha += Math.PI/6 * boro[bn].vel / boro[bn].maxVel; //アルファ更新
												boro[bn].alphaV = -Math.PI/18;
												boro[bn].transRoll = 2;
												boro[bn].isRestoreAlpha = true;
											}
										}
										
										//*** sound ***
										if(isSound){
											if(be==4 || be==5){
												if(distancePP(gt.CX-boro[selB].CX, 0, gt.CZ-boro[selB].CZ) < 1000) boro_bump.play();
											}
										}
										
										boro[bn].CX += fc.nx * d;
										boro[bn].CY += fc.ny * d;
										boro[bn].CZ += fc.nz * d;
										if(boro[bn].CY < gt.height){ 
											if(f == Gate.LeftInFace || f == Gate.RightInFace){//上面
												// Walks X along the normal and Z away from the gate
												// center until the car leaves the footprint. The inner
												// pillar faces skip modeChange; other faces call it
												// for non-selected cars.
												if(boro[bn].CZ > gt.CZ)while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
													boro[bn].CX += fc.nx * d;
													boro[bn].CZ += d;
												}
												else while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
													boro[bn].CX += fc.nx * d;
													boro[bn].CZ -= d;
												}
											}else{
												if(boro[bn].CZ > gt.CZ)while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
													boro[bn].CX += fc.nx * d;
													boro[bn].CZ += d;
												}
												else while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
													boro[bn].CX += fc.nx * d;
													boro[bn].CZ -= d;
												}
												
												if(bn != selB) boro[bn].modeChange();
											}
										}
										hit[0] = (int)parX;
										hit[1] = (int)parY;
										hit[2] = (int)parZ;
										return hit;
									}
									
									//*** normal ***		
									if(f == Gate.LeftInFace || f == Gate.RightInFace){//上面
										if(boro[bn].CZ > gt.CZ)while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
											boro[bn].CX += fc.nx * d;
											boro[bn].CZ += d;
										}
										else while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
											boro[bn].CX += fc.nx * d;
											boro[bn].CZ -= d;
										}
									}else{
										if(boro[bn].CZ > gt.CZ)while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
											boro[bn].CX += fc.nx * d;
											boro[bn].CZ += d;
										}
										else while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
											boro[bn].CX += fc.nx * d;
											boro[bn].CZ -= d;
										}
										if(bn != selB) boro[bn].modeChange();
									}
									
									if(12 < d){
										double ang = aCos(parX, parY, parZ, boro[bn].CX, boro[bn].CY, boro[bn].CZ);//法線とボロ車体の重心(=進行アルファ方向)との成す角
										double aa = abs(corrAngle180(boro[bn].beta-ang)); 
										
											if(aa < Math.PI/3){
												boro[bn].ganma =  Math.PI/3 * d / boro[bn].maxVel; 
												boro[bn].ganmaV = Math.PI/6; 
											} else if(Math.PI*2.0/3 < aa) {
												boro[bn].ganma = -Math.PI/3 * d / boro[bn].maxVel;
												boro[bn].ganmaV = -Math.PI/6; 
											} 
											boro[bn].longiRoll = 2;
											boro[bn].isRestoreGanma = true;
											
									}

									//*** sound ***
									if(isSound){
										if(distancePP(gt.CX-boro[selB].CX, 0, gt.CZ-boro[selB].CZ) < 2000) car_beacon.play();														
									}
									
									
									
									boro[bn].vel *= 0.5;
									if (abs(boro[bn].vel) < 4) boro[bn].vel = 0; 
									boro[bn].velChanged();
									hit[0] = (int)parX;
									hit[1] = (int)parY;
									hit[2] = (int)parZ;
									return hit;
								}
							} 
						}
					}
				}
			}//if(0<=gn)
			
			//***** 車同士が近いか *****
			int[] cb = new int[boros];
			int cn = 0;
			for(int b=0; b<boros; b++){
				if(b != bn){
					if(distancePP(boro[bn].CX-boro[b].CX, boro[bn].CY-boro[b].CY, boro[bn].CZ-boro[b].CZ) < 100){
						cb[cn] = b;
						cn++;
					}
				}
			}
			
			//*** car-car collison judging ***
			for(int b=0; b<cn; b++){
				int bx = cb[b];
				for(int be1=0; be1<Boro.elems; be1++){
					for(int be2=0; be2<Boro.elems; be2++){
						if(distancePP(boro[bn].elem[be1].CX-boro[bx].elem[be2].CX, boro[bn].elem[be1].CY-boro[bx].elem[be2].CY, boro[bn].elem[be1].CZ-boro[bx].elem[be2].CZ) < Boro.elemR[be1]+Boro.elemR[be2]){

							double nx = boro[bn].CX-boro[bx].CX; //衝突平面の法線ベクトル
							double ny = boro[bn].CY-boro[bx].CY;
							double nz = boro[bn].CZ-boro[bx].CZ;
							double D = distancePP(nx, ny, nz);
							if(0 < D){
								boro[bn].vel *= 0.9;
								if(abs(boro[bn].vel) < 2) boro[bn].vel = 0;
								boro[bn].velChanged(); 
								
								nx = nx/D;
								ny = ny/D;
								nz = nz/D;
								
								//shot power
								double pow = abs((boro[bn].VX-boro[bx].VX)*nx+(boro[bn].VY-boro[bx].VY)*ny+(boro[bn].VZ-boro[bx].VZ)*nz);
								
								// Whichever car is higher is switched to status 2 with VY0 =
								// |ny|*pow. When ny is exactly 0, neither car is launched.
								if(0 < ny){
									boroStatus[bn] = 2;
									boro[bn].jumpTime = 0;
									boro[bn].VY0      = (     ny) * pow;
								}else if(ny < 0){
									boroStatus[bx] = 2;
									boro[bx].jumpTime = 0;
									boro[bx].VY0      = (    -ny) * pow;
								}
								
								boro[bn].CX += 2 * ( nx);
								boro[bn].CY += 2 * ( ny);
								boro[bn].CZ += 2 * ( nz);
								boro[bx].CX -= 2 * ( nx);
								boro[bx].CY -= 2 * ( ny);
								boro[bx].CZ -= 2 * ( nz);
								
								double r = aCos(nx, D, nz);
									
								double s = boro[bn].maxVel + boro[bx].maxVel;
								if(be1 < 4){
									double a = corrAngle180(boro[bn].beta - r);
									if(0<a){ //shot point is right
										if(be1 == 0){ boro[bn].alpha += pow / s; boro[bn].alphaV = Math.PI/6; boro[bn].transRoll = 2; boro[bn].isRestoreAlpha = true; };
									}else{ //left
										if(be1 == 1){ boro[bn].alpha -= pow / s; boro[bn].alphaV =-Math.PI/6; boro[bn].transRoll = 2; boro[bn].isRestoreAlpha = true; };
									}
									a = abs(a);
									if(Math.PI/2<a){//後ろから衝突
										if(Math.PI*3/4<a){//左右の傾き
											if(be1 < 2){
												boro[bn].ganma += Math.PI/4*pow / s;
												boro[bn].ganmaV = Math.PI/6;
												boro[bn].longiRoll = 2;
												boro[bn].isRestoreGanma = true;
											}
										}	
										if(be1 != 0 && be1 != 2){
											boro[bn].beta = corrAngle360(boro[bn].beta - pow / s);
											finishBeta[bn] = corrAngle360(boro[bn].beta - pow / s);
											boro[bn].betaV = -Math.PI/8;
										} else {
											boro[bn].beta = corrAngle360(boro[bn].beta + pow / s);
											finishBeta[bn] = corrAngle360(boro[bn].beta + pow / s);
											boro[bn].betaV = Math.PI/8;
										}
									}else{//前から衝突
										if(a<Math.PI/4){//左右の傾き
											if(be1 < 2){
												boro[bn].ganma -= Math.PI/4*pow / s; 
												boro[bn].ganmaV = -Math.PI/6;
												boro[bn].longiRoll = 2;
												boro[bn].isRestoreGanma = true;
											}
										}	
										if(be1 != 0 && be1 != 2){
											boro[bn].beta = corrAngle360(boro[bn].beta + pow / s);
											finishBeta[bn] = corrAngle360(boro[bn].beta + pow / s);
											boro[bn].betaV = Math.PI/8;
										} else {
											boro[bn].beta = corrAngle360(boro[bn].beta - pow / s);
											finishBeta[bn] = corrAngle360(boro[bn].beta - pow / s);
											boro[bn].betaV = -Math.PI/8;
										}
									}
									isContiBeta[bn] = true;
								}
								
								if(be2 < 4){
									double a = corrAngle180(boro[bx].beta - r);
									if(0<a){ //shot point is right
										if(be2 == 1){ boro[bx].alpha -= pow / s; boro[bx].alphaV =-Math.PI/6; boro[bx].transRoll = 2; boro[bx].isRestoreAlpha = true; };
									}else{ //left
										if(be2 == 0){ boro[bx].alpha += pow / s; boro[bx].alphaV = Math.PI/6; boro[bx].transRoll = 2; boro[bx].isRestoreAlpha = true; };
									}
									a = abs(a);
									if(Math.PI/2<a){//後ろから衝突
										if(Math.PI*3/4<a){//左右の傾き
											if(be2 < 2){
												boro[bx].ganma -= Math.PI/4*pow / s; 
												boro[bx].ganmaV = -Math.PI/6;
												boro[bx].longiRoll = 2;
												boro[bx].isRestoreGanma = true;
											}
										}	
										if(be2 != 0 && be2 != 2){
											boro[bx].beta = corrAngle360(boro[bx].beta + pow / s);
											finishBeta[bx] = corrAngle360(boro[bx].beta + pow / s);
											boro[bx].betaV = Math.PI/8;
										} else {
											boro[bx].beta = corrAngle360(boro[bx].beta - pow / s);
											finishBeta[bx] = corrAngle360(boro[bx].beta - pow / s);
											boro[bx].betaV = -Math.PI/8;
										}
									} else {//前から衝突
										if(a<Math.PI/4){//左右の傾き
											if(be2 < 2){
												boro[bx].ganma += Math.PI/4*pow / s; 
												boro[bx].ganmaV = Math.PI/6;
												boro[bx].longiRoll = 2;
												boro[bx].isRestoreGanma = true;
											}
										}	
										if(be2 != 0 && be2 != 2){
											boro[bx].beta = corrAngle360(boro[bx].beta - pow / s);
											finishBeta[bx] = corrAngle360(boro[bx].beta - pow / s);
											boro[bx].betaV = -Math.PI/8;
										} else {
											boro[bx].beta = corrAngle360(boro[bx].beta + pow / s);
											finishBeta[bx] = corrAngle360(boro[bx].beta + pow / s);
											boro[bx].betaV = Math.PI/8;
										}
									}
									isContiBeta[bx] = true;
								}
							}
							
							if(bx != selB) boro[bx].modeChange();
							
							hit[0] = (int)(boro[bx].elem[be2].CX + Boro.elemR[be2] * nx);
							hit[1] = (int)(boro[bx].elem[be2].CY + Boro.elemR[be2] * ny);
							hit[2] = (int)(boro[bx].elem[be2].CZ + Boro.elemR[be2] * nz);
							
							//*** sound ***
							if(isSound){
								if(distancePP(boro[bx].CX-boro[selB].CX, 0, boro[bx].CZ-boro[selB].CZ) < 1000) car_car.play();
							}
							
							return hit;
						}
					}
				}
			}

			
		}
		
		
		
		return hit;
	}

	/** 空中艦位置計算 */
	private void moveShip() {
		if (shipVel > properShipVel) shipVel--;
		else if (shipVel < properShipVel) shipVel++;
		ship.beta = corrAngle360(ship.beta + shipBetaV);
		ship.CX += shipVel * Math.cos(ship.beta);
		ship.CZ += -shipVel * Math.sin(ship.beta);
		ship.vtxPos();
		switch (shipStatus) {
		case 0:
			{
			double l = distancePP(shipTX-ship.CX, 0, shipTZ-ship.CZ);
			if (l < 520) {
				shipStatus = 1;
				properShipVel = 24;
				shipBetaV = 0;
			} else {
				double nb = corrAngle360(aCos(shipTX-ship.CX, l, shipTZ-ship.CZ));
				nb = nb - ship.beta;
				nb = corrAngle180(nb);
				// 方向修正
				if (abs(nb) > 10 * deg1) {
					shipBetaV = nb / 10;
				} else if (abs(nb) < deg1) {
					shipBetaV = 0;
				}
				// 高度修正
				if (ship.CY < 2000) {
					ship.CY += 4;
				}
			}
			}
			break;
		case 1:
			if (ship.CY > 400) {
				ship.CY -= 4;
			}
			{
			double l = distancePP(shipTX-ship.CX, 0, shipTZ -ship.CZ);
			if (l > 2000) {
				shipStatus = 2;
				properShipVel = 40;
				shipTurnedAngle = 0;
				double nb = corrAngle360(aCos(shipTX-ship.CX, l, shipTZ -ship.CZ));
				nb = nb - ship.beta;
				nb = corrAngle180(nb);
				shipTurnDir = nb > 0 ? 1 : -1;
	}
			}
			break;
		case 2:
			if (ship.CY > 400) {
				ship.CY -= 4;
	}
			// 旋回運動
			shipTurnedAngle += abs(shipBetaV);
			if (shipTurnedAngle > Math.PI * 2) {
				shipStatus = 3;
				properShipVel = 24;
				shipBetaV = 0;
				if (isShipGo) {
					shipTX = 0;
					shipTZ = 10000;
					isShipGo = false;
	} else {
					shipTX = 0;
					shipTZ = -10000;
					isShipGo = true;
				}
			}
			shipBetaV = shipTurnDir * shipVel / shipCircleR;
			break;
		case 3:
			if (ship.CY < 2000) {
				ship.CY += 4;
			}
			{
			double l = distancePP(shipTX-ship.CX, 0, shipTZ -ship.CZ);
			double nb = aCos(shipTX-ship.CX, l, shipTZ -ship.CZ);
			nb = corrAngle180(nb - ship.beta);
			if (nb > 10 * deg1) {
				shipBetaV = shipVel / shipCircleR;
			} else if (nb < -10 * deg1) {
				shipBetaV = -shipVel / shipCircleR;
			} else {
				shipStatus = 0;
				properShipVel = 100;
		}
			}
			break;
		}
	}

	/**
	 * 点と平面の距離算出
	 * 面(nx, ny, nz)、点(x, y, z)とする
	 */
	double distanceHP(double nx, double ny, double nz, double[] n, double x, double y, double z) {
		// ax+by+cz+d=0
		// a=nx:法線、b=ny:法線、c=nz:法線、x, y, z:指定座標。
		// d = -(a*n[0]+b*n[1]+c*n[2])
		double d = -(nx*n[0]+ny*n[1]+nz*n[2]);
		d = Math.abs(nx*x + ny*y + nz*z + d) / distancePP(nx, ny, nz);
		return d;
	}
	double distanceHP(double nx, double ny, double nz, double[] n, double[] p) {
		// ax+by+cz+d=0
		// a=nx:法線、b=ny:法線、c=nz:法線、x, y, z:指定座標。
		// d = -(a*n[0]+b*n[1]+c*n[2])
		double d = -(nx*n[0]+ny*n[1]+nz*n[2]);
		d = Math.abs(nx*p[0] + ny*p[1] + nz*p[2] + d) / distancePP(nx, ny, nz);
		return d;
	}

	/**
	 * 点(x, y, z)と直線の距離算出
	 * 直線はベクトルvec、原点originとする
	 */
	double distanceLP(double[] vec, double[] origin, int x, int y, int z) {
	    double t = -(vec[0] * (origin[0] - x) + vec[1] * (origin[1] - y) + vec[2] * (origin[2] - z)) /
	        (vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
	    return distancePP(x - (t * vec[0] + origin[0]), y - (t * vec[1] + origin[1]), z - (t * vec[2] + origin[2]));
	}
	double distanceLP(double[] vec, double[] origin, double x, double y, double z) {
	    double t = -(vec[0] * (origin[0] - x) + vec[1] * (origin[1] - y) + vec[2] * (origin[2] - z)) /
	        (vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
	    return distancePP(x - (t * vec[0] + origin[0]), y - (t * vec[1] + origin[1]), z - (t * vec[2] + origin[2]));
	}

	/**
	 * 点(x, y, z)と直線の距離算出
	 * 直線はベクトルvec、原点(x0, y0, z0)とする
	 */
	double distanceLP(double[] vec, double x0, double y0, double z0, double x, double y, double z) {
	    double t = (vec[0] * (x - x0) + vec[1] * (y - y0) + vec[2] * (z - z0)) /
	        (vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
	    return distancePP(x - (t * vec[0] + x0), y - (t * vec[1] + y0), z - (t * vec[2] + z0));
	}

	/** 距離計算 */
	double distancePP(int x, int y, int z) {
		return Math.sqrt(x*x+y*y+z*z);
	}
	double distancePP(double x, double y, double z) {
		return Math.sqrt(x*x+y*y+z*z);
	}
	double distancePP(double[] p1, double[] p2) {
		return Math.sqrt((p1[0]-p2[0])*(p1[0]-p2[0])
				+(p1[1]-p2[1])*(p1[1]-p2[1])+(p1[2]-p2[2])*(p1[2]-p2[2]));
	}
	double distancePP(int[] p1, int[] p2) {
		return Math.sqrt((p1[0]-p2[0])*(p1[0]-p2[0])
				+(p1[1]-p2[1])*(p1[1]-p2[1])+(p1[2]-p2[2])*(p1[2]-p2[2]));
	}

	/** 角度(ラジアン)を-π～πの範囲、0～2πの範囲に補正 */
	private double corrAngle180(double rad) {
		if (rad > Math.PI) return rad - Math.PI * 2;
		if (rad < -Math.PI) return rad + Math.PI * 2;
		return rad;
	}
	private double corrAngle360(double rad) {
		if (rad > Math.PI * 2) return rad - Math.PI * 2;
		if (rad < 0) return rad + Math.PI * 2;
		return rad;
	}

	/** Java座標系における、方向角をラジアンで求める。 */
	private double aCos(double x, double d, double z) {
		double rt = Math.acos(x/d);
		if (z > 0) rt = Math.PI * 2 - rt;	
		return rt;
	}
	private double aCos(double x, double y, double z, double cx, double cy, double cz) {
		double rt = Math.acos((x-cx)/distancePP((x-cx),(y-cy),(z-cz)));
		if ((z-cz) > 0) rt = Math.PI * 2 - rt;	
		return rt;
	}

	/** 絶対値 */
	private static final int abs(int num){
		return num > 0 ? num : -num;
	}
	private static final double abs(double num){
		return num > 0 ? num : -num;
	}

	/** 乱数生成を行う */
	private static final int intRand(int num){
		int r = rand.nextInt()%num;
		return r<0 ? -r : r;
	}

	/** 各種待機処理 */
	private final synchronized void sleepThread() {
		Thread.yield();
		int d = (int) (m_wait - (System.currentTimeMillis() - m_lastTime));
		try {
			Thread.sleep(d > 0 ? d : 1);
		} catch (InterruptedException e) {
		}
		m_lastTime = System.currentTimeMillis();
	}

	public void stop() {
		m_th = null;
		MidiEngine.stop();		
	}

	public void destroy() {
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	// イメージ読み込み
	private int[] getPixels(Image img) {
		int w, h;
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(img, 0);
		try {
			tracker.waitForAll();
			tracker.removeImage(img);
			w = img.getWidth(this);
			h = img.getHeight(this);
		} catch (InterruptedException e) {
			return null;
		}
		
		int[] pixels = new int[w*h];
		PixelGrabber pg = new PixelGrabber (img, 0, 0, w, h,
			pixels, 0, w);

		try {
			pg.grabPixels ();
		} catch (InterruptedException e){
			return null;
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			return null;
		}
		return pixels;
	}
	
	// イメージ読み込み サイズ指定
	private int[] getPixels(Image img, int w, int h) {
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(img, 0);
		try {
			tracker.waitForAll();
			tracker.removeImage(img);
		} catch (InterruptedException e) {
			return null;
		}
		
		int[] pixels = new int[w*h];
		PixelGrabber pg = new PixelGrabber (img, 0, 0, w, h,
			pixels, 0, w);

		try {
			pg.grabPixels ();
		} catch (InterruptedException e){
			return null;
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			return null;
		}
		return pixels;
	}
	
	/** オブジェクト描画 （色界干渉付き） */
	private void drawObj(int[] dcx, int[] dcy, int[] rgb, int cx, int cy, double Ld) {
		double Lb = 1.0 - Ld;
		for (int i = 0; i < rgb.length; i++) {
			if ((cx+dcx[i])<0 || (cx+dcx[i])>=stageW) continue;
			if ((cy+dcy[i])<0) continue;
			if ((cy+dcy[i])>=stageH) break; // ループ抜ける

			int cp = (cy+dcy[i])*stageW + (cx+dcx[i]);
			int Ct, Cp;
			Ct = (int) (((rgb[i]&0xFF0000)>>16) * Ld + ((pixAll[cp]&0xFF0000)>>16) * Lb);
			if (Ct > 255) Ct = 255;
			Cp = Ct << 16;
			Ct = (int) (((rgb[i]&0xFF00)>>8) * Ld + ((pixAll[cp]&0xFF00)>>8) * Lb);
			if (Ct > 255) Ct = 255;
			Cp |= Ct << 8;
			Ct = (int) ((rgb[i]&0xFF) * Ld + (pixAll[cp]&0xFF) * Lb);
			if (Ct > 255) Ct = 255;
			Cp |= Ct;
			// 1ドット処理
			pixAll[cp] = Cp;
		}	// end for i
	}

	/** イメージオブジェクト描画（値0のピクセルは透過） */
	private void drawInfo(int[] img, int cx, int cy, int w, int h) {
		for (int y = 0; y < h; y++) {
			int ey = cy - h / 2 + y;
			if (ey >= stageH) break;// ループ抜ける
			if (ey < 0) continue;
			int py = ey * stageW;
			int my = y * w;
			for (int x = 0; x < w; x++) {
				int rgb;
				if ((rgb = img[x + my]) == 0) continue;
				int px = cx - w / 2 + x;
				if (px >= stageW) break;// ループ抜ける
				if (px < 0) continue;
				pixAll[px + py] = rgb;
			}
		}
	}

	private void paintExpl(int ecx, int ecy, int ewh) {
		final double delta = 10 * deg1;
		double cdr, sdr;
		int ecxi, ecyi;
		boolean isOverCenter = false;
		double r = 0;
		if (ecx >= 0 && ecx < stageW 
				&& ecy >= 0 && ecy < stageH) 
			isOverCenter = true;
		else 
			r = distancePP(ecx - stageW/2, 0, ecy - stageH/2);
		try {
			for (int angle = 0; angle < 36; angle++) {
				cdr = Math.cos(delta * angle);
				sdr = Math.sin(delta * angle);
				for (int n = 0; n < ewh; n++) {
					ecxi = ecx + (int) (n * cdr);
					ecyi = ecy + (int) (n * sdr);
					// 中心判定
					if (isOverCenter) {
						if (ecxi < 0 || ecxi >= stageW 
								|| ecyi < 0 || ecyi >= stageH) break;// ループ抜ける
					} else {
						if (distancePP(ecxi - stageW/2, 0, ecyi - stageH/2) 
								> r) break;			
						if (ecxi < 0 || ecxi >= stageW 
								|| ecyi < 0 || ecyi >= stageH) continue;
					}
					// 色判定
					int cp = ecyi * stageW+ ecxi;
					int Ct = (pixAll[cp]&0xFF0000)>>16;
					Ct += 2 * (ewh - n);
					if (Ct > 255) Ct = 255;
					pixAll[cp] = pixAll[cp]&0xFFFF | (Ct << 16);
				}	// end n
			}	// end angle
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 面描画（色界干渉付き）
	 * 背面カリングなし
	 */
	private void paintFace(Face face, int col, int inCol, double Ld, int ab) {
		double a, b, c; // 光線係数　vector{l, m, n};
		int Ctrl, Ctrm, Ctrn; // 色の係数
		int Ccp; // 色用テンポラリ

		if (Ld > 1.0) Ld = 1.0;
		a = rayL;
		b = rayM;
		c = rayN;

		int[] x = new int[face.vn];
		int[] y = new int[face.vn];
		for (int i = 0; i < x.length; i++) {
			if (!PRJ.displayPos(face.v[i].rx, face.v[i].ry, face.v[i].rz)) return;
			x[i] = PRJ.dcx + gcx;
			y[i] = PRJ.dcy + gcy;
		}

		// 描画領域制限用多角形
		Polygon ply = new Polygon(x, y, x.length);
		Rectangle pr = new Rectangle(ply.getBounds());

		// 小プレイン　絵表示範囲内に存在するか判定
		if (! polyScrn.intersects(pr)) {
			return;
		}

		// 小プレインのRectangle x, y, w, h　取得
		int r_x = (int) pr.getX();
		int r_y = (int) pr.getY();
		int r_w = (int) pr.getWidth();
		int r_h = (int) pr.getHeight();

		int r_minx = r_x + r_w;
		int r_miny = r_y + r_h;
		if (r_x < 0) r_x = 0;
		if (r_y < 0) r_y = 0;
		if (r_minx > stageW) r_minx = stageW;
		if (r_miny > stageH) r_miny = stageH;

		// 法線方向による色変換
		// 光線ベクトル(a, b, c)と面の法線の内積によって濃淡を変化する。
		int C = (int) (((a * face.nx + b * face.ny + c * face.nz + 1) * ab));
		Ctrm = (col & 0xFF0000) >> 16;
		Ctrm = (Ctrm > C) ? Ctrm - C : 0;
		Ctrn = (col & 0xFF00) >> 8;
		Ctrn = (Ctrn > C) ? Ctrn - C : 0;
		Ctrl = (col & 0xFF);
		Ctrl = (Ctrl > C) ? Ctrl - C : 0;

		// 内外処理
		int cIn = (int) (Ctrm * Ld + ((inCol & 0xFF0000) >> 16) * (1.0 - Ld));
		Ctrm = (cIn > 255) ? 255 : cIn;
		cIn = (int) (Ctrn * Ld + ((inCol & 0xFF00) >> 8) * (1.0 - Ld));
		Ctrn = (cIn > 255) ? 255 : cIn;
		cIn = (int) (Ctrl * Ld + (inCol & 0xFF) * (1.0 - Ld));
		Ctrl = (cIn > 255) ? 255 : cIn;
		int C_in = (Ctrm << 16) | (Ctrn << 8) |  Ctrl;

		try {
			// 四角形内のcontains()がtrueの範囲のみ描画
			for (int SX = r_y; SX < r_miny; SX++) {
				int FX = SX * stageW;
				for (int SY = r_x; SY < r_minx; SY++) {
					if (!ply.contains(SY, SX)) continue;
					Ccp = C_in;
					// 1ドット描画処理
					pixAll[FX + SY] = Ccp;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 *  面の影を地面（y=0）に描画（背景に塗る）
	 */
	void paintFace_s(Face[] face, int n) {
		for (int i = 0; i < n; i++) {
			// 光線の当たらない向きの面のみ影を落とす
			if (rayL * face[i].nx + rayM * face[i].ny + rayN * face[i].nz >= 0) {
				continue;
			}
			int[] x = new int[face[i].vn];
			int[] y = new int[face[i].vn];
			boolean isOut = false;
			for (int j = 0; j < face[i].vn; j++) {
				double rx, ry, rz;
				// 光線方向に沿って地面へ投影
				rx = -rayL * face[i].v[j].ry / rayM + face[i].v[j].rx;
				ry = 0; // 地面
				rz = -rayN * face[i].v[j].ry / rayM + face[i].v[j].rz;
				isOut = !PRJ.displayPos(rx, ry, rz);
				if (isOut) break;
				x[j] = PRJ.dcx + gcx;
				y[j] = PRJ.dcy + gcy;
			}
			if (isOut) continue;

			// 描画領域制限用多角形
			Polygon ply = new Polygon(x, y, x.length);
			Rectangle pr = new Rectangle(ply.getBounds());

			// 小プレイン　絵表示範囲内に存在するか判定
			if (! polyScrn.intersects(pr)) continue;

			// 小プレインのRectangle x, y, w, h　取得
			int r_x = (int) pr.getX();
			int r_y = (int) pr.getY();
			int r_w = (int) pr.getWidth();
			int r_h = (int) pr.getHeight();

			int r_minx = r_x + r_w;
			int r_miny = r_y + r_h;
			if (r_x < 0) r_x = 0;
			if (r_y < 0) r_y = 0;
			if (r_minx > stageW) r_minx = stageW;
			if (r_miny > stageH) r_miny = stageH;

			try {
				// 四角形内のcontains()がtrueの範囲のみ描画
				for (int SX = r_y; SX < r_miny; SX++) {
					int FX = SX * stageW;
					for (int SY = r_x; SY < r_minx; SY++) {
						if (!ply.contains(SY, SX)) continue;
						int cv = FX + SY;
						if (isPaintedOnGrnd[cv]) continue;
						int R, B, G;
						R = (pixAll[cv] >> 16 & 0xFF) - 20;
						R = (R < 0) ? 0 : R;
						G = (pixAll[cv] >> 8 & 0xFF) - 20;
						G = (G < 0) ? 0 : G;
						B = (pixAll[cv] & 0xFF) - 20;
						B = (B < 0) ? 0 : B;
						pixAll[cv] = R << 16 | G << 8 | B;
						isPaintedOnGrnd[cv] = true;
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 多角形塗り
	 * 色界干渉付き
	 */
	private void paintPolygon(Polygon ply, int col, double Ld) {
		int cx, cy;
		double Lb;
		double[] RGB = new double[3];

		Rectangle pr = new Rectangle(ply.getBounds());

		// Sprite　絵表示範囲内に存在するか判定
		if (! polyScrn.intersects(pr)) {
			return;
		}

		int px = (int) pr.getX();
		int py = (int) pr.getY();
		int pw = (int) pr.getWidth();
		int ph = (int) pr.getHeight();

		RGB[0] = (col >> 16) & 0xFF; // 赤
		RGB[0] *= Ld;
		RGB[1] = (col >> 8) & 0xFF; // 緑
		RGB[1] *= Ld;
		RGB[2] = col & 0xFF; // 青
		RGB[2] *= Ld;
		Lb = 1.0 - Ld;

		// 四角形内のcontains()がtrueの範囲のみ描画
		for (int y = 0; y < ph; y++) {
			cy = py + y;
			if (cy >= stageH) break;// ループ抜ける
			if (cy < 0) continue;
			int cp = cy * stageW;
			for (int x = 0; x < pw; x++) {
				cx = px + x;
				if (cx >= stageW) break;// ループ抜ける
				if (cx < 0) continue;
				int cpx = cp + cx;
				if (!ply.contains(cx, cy)) continue;
				int Ct, Cp;
				Ct = (int) ((RGB[0] + ((pixAll[cpx]&0xFF0000)>>16) * Lb));
				if (Ct > 255) Ct = 255;
				Cp = Ct << 16;
				Ct = (int) ((RGB[1] + ((pixAll[cpx]&0xFF00)>>8) * Lb));
				if (Ct > 255) Ct = 255;
				Cp |= Ct << 8;
				Ct = (int) ((RGB[2] + (pixAll[cpx]&0xFF) * Lb));
				if (Ct > 255) Ct = 255;
				Cp |= Ct;
				// 1ドット処理
				pixAll[cpx] = Cp;
			}
		}
	}                 // 自パネルの中心座標X/Y

	/* Colorオブジェクト生成を行わず指定の線描画を行う */
	private void drawLine(int[] point1, int[] point2, int color) {
		if (Projector.eyeY <= 0.) return;
		Projector prj1 = new Projector();
		Projector prj2 = new Projector();
		boolean anyHit1 = prj1.displayPos(point1[0], point1[1], point1[2]);
		boolean anyHit2 = prj2.displayPos(point2[0], point2[1], point2[2]);
		double[] point1d = new double[]{point1[0], point1[1], point1[2]};
		double[] point2d = new double[]{point2[0], point2[1], point2[2]};
		double[] point3d = new double[3];
		double stdPoint3d = point3d[0] = point2[0] - point1[0];
		int stdAxis = 0;
		int stdPixIncrement;
		int std3DCoor1 = 0;
		int std3DCoor2 = 0;
		for (int i = 1; i < 3; i++) {
			point3d[i] = point2[i] - point1[i];
			if (abs(point3d[i]) > abs(stdPoint3d)) {
				stdPoint3d = point3d[i];
				stdAxis = i;
			}
		}
		if (stdPoint3d == 0.) return;
		if (stdAxis == 0) {
			std3DCoor1 = 1;
			std3DCoor2 = 2;
		} else if (stdAxis == 1) {
			std3DCoor1 = 0;
			std3DCoor2 = 2;
		} else if (stdAxis == 2) {
			std3DCoor1 = 0;
			std3DCoor2 = 1;
		}

		int point1Pos = point1[stdAxis];
		int point2Pos = point2[stdAxis];
		stdPixIncrement = point1Pos < point2Pos ? 32 : -32;  // 基準ピクセル位置の変化量 32
		while (!anyHit1) {
			point1d[stdAxis] += stdPixIncrement;
			if (stdPixIncrement * (point1d[stdAxis] - point2d[stdAxis]) > 0.) return;
			point1d[std3DCoor1] = (point1d[stdAxis] - point1[stdAxis]) / stdPoint3d * point3d[std3DCoor1] + point1[std3DCoor1];
			point1d[std3DCoor2] = (point1d[stdAxis] - point1[stdAxis]) / stdPoint3d * point3d[std3DCoor2] + point1[std3DCoor2];
			anyHit1 = prj1.displayPos(point1d[0], point1d[1], point1d[2]);
		}
		while (!anyHit2) {
			point2d[stdAxis] -= stdPixIncrement;
			if (stdPixIncrement * (point1d[stdAxis] - point2d[stdAxis]) > 0.) return;
			point2d[std3DCoor1] = (point2d[stdAxis] - point2[stdAxis]) / stdPoint3d * point3d[std3DCoor1] + point2[std3DCoor1];
			point2d[std3DCoor2] = (point2d[stdAxis] - point2[stdAxis]) / stdPoint3d * point3d[std3DCoor2] + point2[std3DCoor2];
			anyHit2 = prj2.displayPos(point2d[0], point2d[1], point2d[2]);
		}

		// 投映処理できない画面位置であるなら処理しない
		if(prj1.dcx == prj2.dcx && prj1.dcy == prj2.dcy) return;                             //同じ点を描画できない
		if(prj1.dcx == prj2.dcx && (prj1.dcx < -gcx || prj1.dcx >= stageW -gcx)) return;     //両端のX座標が同じでスクリーン範囲外
		if(prj1.dcy == prj2.dcy && (prj1.dcy < -gcy || prj1.dcy >= stageH -gcy)) return;     //両端のY座標が同じでスクリーン範囲外

		int p1x = prj1.dcx + gcx;  //スクリーン座標に戻してから使う
		int p1y = prj1.dcy + gcy;
		int p2x = prj2.dcx + gcx;
		int p2y = prj2.dcy + gcy;

		double b1 = prj1.ppr;
		double b2 = prj2.ppr;

		// RGBを分離する
		int red   = (color >> 16) & 0xff;
		int green = (color >>  8) & 0xff;
		int blue  = (color      ) & 0xff;

		//スクリーン上でのX・Y（幅・高さ）を計算
		int lx;
		int rx;
		if(p1x < p2x) {
			lx = p1x;
			rx = p2x;
		} else {
			lx = p2x;
			rx = p1x;
		}
		int ly;
		int ry;
		if(p1y < p2y) {
			ly = p1y;
			ry = p2y;
		} else {
			ly = p2y;
			ry = p1y;
		}

		int xb = 0;   //座標出力のカウンタ横変数
		int yb = 0;   //座標出力のカウンタ縦変数
		int xd = rx - lx + 1;
		int yd = ry - ly + 1;
		try {     //不正な座標が与えられることがあり得る
		if(xd > yd) {   //水平のほうが長い
			//Xの計算で割るために小数で計算する
			double grad = (double) (p1y - p2y) / (p1x - p2x);   //傾き
			double db;
			double db0;
			if(lx == p1x) {
				db = (b2 - b1)/xd;
				db0 = b1;
			} else {
				db = (b1 - b2)/xd;
				db0 = b2;
			}

			//あらかじめ出力範囲外の始点・終点となる座標をカット
			if(lx < 0)xb = -lx;
			int pre_yCoor = (int)(grad * (xb + lx - p2x) + p2y);       //カットした位置に表示されるY座標
			if(grad > 0. && pre_yCoor < 0) {
				xb = (int)(p2x - lx - p2y/grad);
			} else if(grad < 0. && pre_yCoor >= stageH) {
				xb = (int)(p2x - lx + (stageH - p2y)/grad);
			}

			for(int i = xb; i < xd; i++) {
				int xCoor = lx + i;
				if(xCoor < 0)  continue;
				if(xCoor >= stageW)  break;
				int yCoor = (int)(grad * (xCoor - p2x) + p2y);
				if(grad > 0.) {  //線が下っている
					if(yCoor < 0)  continue;
					if(yCoor >= stageH)  break;
				} else if(grad < 0.) {
					if(yCoor < 0)  break;
					if(yCoor >= stageH)  continue;
				}
				int num = yCoor * stageW + xCoor;
				double bright = db * i + db0;
				if(bright < 0.) bright = 0.;
				int cStoreR = (int)(red * bright);
				int cStoreG = (int)(green * bright);
				int cStoreB = (int)(blue * bright);

				//色の値が正のときは既存の色に加算する
				if(color > 0) {
					cStoreR += pixAll[num] >> 16 & 0xff;
					cStoreG += pixAll[num] >> 8 & 0xff;
					cStoreB += pixAll[num] & 0xff;
				}

				pixAll[num] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
			}
		} else {        //垂直のほうが長い
			double grad = (double) (p1x - p2x) / (p1y - p2y);
			double db;
			double db0;
			if(ly == p1y) {
				db = (b2 - b1)/yd;
				db0 = b1;
			} else {
				db = (b1 - b2)/yd;
				db0 = b2;
			}

			if(ly < 0)yb = -ly;
			int pre_xCoor = (int)(grad * (yb + ly - p2y) + p2x);
			if(grad > 0. && pre_xCoor < 0) {
				yb = (int)(p2y - ly - p2x/grad);
			} else if(grad < 0. && pre_xCoor >= stageW) {
				yb = (int)(p2y - ly + (stageW - p2x)/grad);
			}

			for(int i = yb; i < yd; i++) {
				int yCoor = ly + i;
				if(yCoor < 0)  continue;
				if(yCoor >= stageH)  break;

				int xCoor = (int)(grad * (yCoor - p2y) + p2x);
				if(grad > 0.) {
					if(xCoor < 0)  continue;
					if(xCoor >= stageW)  break;
				} else if(grad < 0.) {
					if(xCoor < 0)  break;
					if(xCoor >= stageW)  continue;
				}
				int num = yCoor * stageW + xCoor;
				double bright = db * i + db0;
				if(bright < 0.) bright = 0.;
				int cStoreR = (int)(red * bright);
				int cStoreG = (int)(green * bright);
				int cStoreB = (int)(blue * bright);

				//色の値が正のときは既存の色に加算する
				if(color > 0) {
					cStoreR += pixAll[num] >> 16 & 0xff;
					cStoreG += pixAll[num] >> 8 & 0xff;
					cStoreB += pixAll[num] & 0xff;
				}

				pixAll[num] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
			}
		}
		} catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/* 雲を一つ描く */
	private void paintCloud(int spc, int mc, double pow) {
		int r = cloudSR[spc][mc];
		int xs = cloudSX[spc][mc];
		int ys = cloudSY[spc][mc];
		int cRed   = (cloudCol[spc][mc] >> 16) & 0xff;
		int cGreen = (cloudCol[spc][mc] >>  8) & 0xff;
		int cBlue  = (cloudCol[spc][mc]      ) & 0xff;

		double[] pRes = new double[r];
		double[] tRes = new double[r];
		double max = pow < 1. ? pow : 1.;
		for(int i = 0; i < r; i++) {
			pRes[i] = (double)(r - i) / r * max;  //中心からのピクセルオーバーレイ率
			tRes[i] = 1. - pRes[i];               //その単位に対するオーバーレイ残り率（transparent）
		}
		int body = ys * stageW + xs;     //中心点
		int cStoreR = (int)(cRed * pRes[0] + (pixAll[body] >> 16 & 0xff) * tRes[0]);
		int cStoreG = (int) (cGreen * pRes[0] + (pixAll[body] >> 8 & 0xff) * tRes[0]);
		int cStoreB = (int) (cBlue * pRes[0] + (pixAll[body] & 0xff) * tRes[0]);
		pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);

		for(int i = 1; i < r; i++) {  //中心から半径iの正方形の周を順に描く
			for(int m = 0; m < 2*i; m++) {
				int w;
				if((w = (int) distancePP(-i + 1 + m, -i, 0)) < r - intRand(r) / 4) {
					double cAStoreR = cRed * pRes[w];
					double cAStoreG = cGreen * pRes[w];
					double cAStoreB = cBlue * pRes[w];
					int xa = xs -i + 1 + m;
					int ya = ys - i;  //上下左右の順序で描く
					if(polyScrn.contains(xa, ya)) {
						body = ya * stageW + xa;
						cStoreR = (int) (cAStoreR + (pixAll[body] >> 16 & 0xff) * tRes[w]);
						cStoreG = (int) (cAStoreG + (pixAll[body] >> 8 & 0xff) * tRes[w]);
						cStoreB = (int) (cAStoreB + (pixAll[body] & 0xff) * tRes[w]);
						pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
					}

					xa = xs + i - 1 - m;
					ya = ys + i;
					if(polyScrn.contains(xa, ya)) {
						body = ya * stageW + xa;
						cStoreR = (int) (cAStoreR + (pixAll[body] >> 16 & 0xff) * tRes[w]);
						cStoreG = (int) (cAStoreG + (pixAll[body] >> 8 & 0xff) * tRes[w]);
						cStoreB = (int) (cAStoreB + (pixAll[body] & 0xff) * tRes[w]);
						pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
					}

					xa = xs - i;
					ya = ys + i - 1 - m;
					if(polyScrn.contains(xa, ya)) {
						body = ya * stageW + xa;
						cStoreR = (int) (cAStoreR + (pixAll[body] >> 16 & 0xff) * tRes[w]);
						cStoreG = (int) (cAStoreG + (pixAll[body] >> 8 & 0xff) * tRes[w]);
						cStoreB = (int) (cAStoreB + (pixAll[body] & 0xff) * tRes[w]);
						pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
					}

					xa = xs + i;
					ya = ys - i + 1 + m;
					if(polyScrn.contains(xa, ya)) {
						body = ya * stageW + xa;
						cStoreR = (int) (cAStoreR + (pixAll[body] >> 16 & 0xff) * tRes[w]);
						cStoreG = (int) (cAStoreG + (pixAll[body] >> 8 & 0xff) * tRes[w]);
						cStoreB = (int) (cAStoreB + (pixAll[body] & 0xff) * tRes[w]);
						pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
					}
				}
			}
		}
	}

	/* 微小片を一つ描く */
	private void paintDust(int spc, int mc) {
		final int[] RED_RANDOM   = new int[]{238, 221, 204, 187, 170, 204, 204, 187, 170, 204};
		final int[] GREEN_RANDOM = new int[]{187, 153, 153, 136, 153, 136, 153, 136, 153, 136};
		final int[] BLUE_RANDOM  = new int[]{204, 136, 153, 153, 153, 136, 153, 153, 153, 136};
		double blur = dustBlur[spc];     //使いやすい変数にする

		if(!PRJ.displayPos(dustCX[spc][mc], dustCY[spc][mc], dustCZ[spc][mc]))  return;

		int xs = PRJ.dcx + gcx;
		int ys = PRJ.dcy + gcy;
		if(!polyScrn.contains(xs, ys)) return;

		int r = dustR[spc][mc];
		double[] pRes = new double[r];
		double[] tRes = new double[r];
		for(int i = 0; i < r; i++) {
			pRes[i] = (double)(r - i) * blur / r;  //中心からのピクセルオーバーレイ率
			tRes[i] = 1. - pRes[i];                //その単位に対するオーバーレイ残り率（transparent）
		}
		int body = ys * stageW + xs;     //中心点
		int cStoreR = (int)(RED_RANDOM[mc] * pRes[0] + (pixAll[body] >> 16 & 0xff) * tRes[0]);
		int cStoreG = (int) (GREEN_RANDOM[mc] * pRes[0] + (pixAll[body] >> 8 & 0xff) * tRes[0]);
		int cStoreB = (int) (BLUE_RANDOM[mc] * pRes[0] + (pixAll[body] & 0xff) * tRes[0]);
		pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);

		for(int i = 1; i < r; i++) {  //中心から半径iの正方形の周を順に描く
			for(int m = 0; m < 2*i; m++) {
				int w;
				int off = -i + 1 + m;
				if((w = (int) distancePP(off, -i, 0)) < r) {
					double cAStoreR = RED_RANDOM[mc] * pRes[w];
					double cAStoreG = GREEN_RANDOM[mc] * pRes[w];
					double cAStoreB = BLUE_RANDOM[mc] * pRes[w];
					int za = ys - i;  //上下左右の順序で描く
					int xa = xs + off;
					if(polyScrn.contains(xa, za) ) {
						body = za * stageW + xa;
						cStoreR = (int) (cAStoreR + (pixAll[body] >> 16 & 0xff) * tRes[w]);
						cStoreG = (int) (cAStoreG + (pixAll[body] >> 8 & 0xff) * tRes[w]);
						cStoreB = (int) (cAStoreB + (pixAll[body] & 0xff) * tRes[w]);
						pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
					}

					za = ys + i;
					xa = xs - off;
					if(polyScrn.contains(xa, za)) {
						body = za * stageW + xa;
						cStoreR = (int) (cAStoreR + (pixAll[body] >> 16 & 0xff) * tRes[w]);
						cStoreG = (int) (cAStoreG + (pixAll[body] >> 8 & 0xff) * tRes[w]);
						cStoreB = (int) (cAStoreB + (pixAll[body] & 0xff) * tRes[w]);
						pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
					}

					xa = xs - i;
					za = ys - off;
					if(polyScrn.contains(xa, za)) {
						body = za * stageW + xa;
						cStoreR = (int) (cAStoreR + (pixAll[body] >> 16 & 0xff) * tRes[w]);
						cStoreG = (int) (cAStoreG + (pixAll[body] >> 8 & 0xff) * tRes[w]);
						cStoreB = (int) (cAStoreB + (pixAll[body] & 0xff) * tRes[w]);
						pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
					}

					xa = xs + i;
					za = ys + off;
					if(polyScrn.contains(xa, za)) {
						body = za * stageW + xa;
						cStoreR = (int) (cAStoreR + (pixAll[body] >> 16 & 0xff) * tRes[w]);
						cStoreG = (int) (cAStoreG + (pixAll[body] >> 8 & 0xff) * tRes[w]);
						cStoreB = (int) (cAStoreB + (pixAll[body] & 0xff) * tRes[w]);
						pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);
					}
				}
			}
		}

		//伸ばす母点の計算
		if(eyeDepression >= .8)  return;  //.8以上で目線がかなり俯いているとき伸ばさない

		//目線俯き用変数の設定
		double dcv = blur / (4 * r * Math.cos(eyeDepression));   //1行ごとのbrightの減少量

		//スクリーン上方向（Y座標の減少方向）に伸ばす
		{  //上記変数用ブロック
			int xf;
			int yp = ys;
			int yc = yp;
			double db = blur;
			double bright;
			double b0;

			while(db > 0.01) {
				if(--yc < 0)break;
				if((db = -(ys - yc) * dcv + blur) < 0.)break;

				bright = db / r;

				/*伸ばす行の反復 */
				for(xf = xs - r; xf < xs + r; xf++) {
					if(xf < 0)continue;
					if(xf > (stageW-1))break;

					//色の計算
					if(xf < xs) {
						b0 = (xf - xs)*bright + db;
					} else {
						b0 = -(xf - xs)*bright + db;
					}
					pRes[0] = b0;
					tRes[0] = 1. - pRes[0];
					int num = xf + yc * stageW;
					cStoreR = (int) (RED_RANDOM[mc] * pRes[0] + (pixAll[num] >> 16 & 0xff) * tRes[0]);
					cStoreG = (int) (GREEN_RANDOM[mc] * pRes[0] + (pixAll[num] >> 8 & 0xff) * tRes[0]);
					cStoreB = (int) (BLUE_RANDOM[mc] * pRes[0] + (pixAll[num] & 0xff) * tRes[0]);
					pixAll[num] = cStoreR << 16 | cStoreG << 8 | cStoreB;
				}
			}

			//スクリーン下方向にも伸ばす
			if(eyeDepression > .1) {
				double dcr = blur / (r * Math.sin(eyeDepression));
				yc = yp - 1;
				double da = blur;   //一回目の実行のため
				while(da > .01) {
					if(++yc > stageH - 1)break;
					if((da = -(yc - ys) * dcr + blur) < 0.)break;

					bright = da / r;

					/*伸ばす行の反復 */
					for(xf = xs - r; xf < xs + r; xf++) {
						if(xf < 0)continue;
						if(xf > stageW-1)break;

						//色の計算
						if(xf < xs) {
							b0 = (xf - xs)*bright + da;
						} else {
							b0 = -(xf - xs)*bright + da;
						}
						pRes[0] = b0;
						tRes[0] = 1. - pRes[0];
						int num = xf + yc * stageW;
						cStoreR = (int) (RED_RANDOM[mc] * pRes[0] + (pixAll[num] >> 16 & 0xff) * tRes[0]);
						cStoreG = (int) (GREEN_RANDOM[mc] * pRes[0] + (pixAll[num] >> 8 & 0xff) * tRes[0]);
						cStoreB = (int) (BLUE_RANDOM[mc] * pRes[0] + (pixAll[num] & 0xff) * tRes[0]);
						pixAll[num] = cStoreR << 16 | cStoreG << 8 | cStoreB;
					}
				}
			}
		}
	}

	// 初期設定　以下　MainPanel クラス内

	void initStage() { // ステージ条件を設定
		int i, j;
		lblSValue.setText("");
		lblTValue.setText("");

		// 各ゲート仕様を設定 (boro 支配)
		sigBox[0].scol = 0x22ff22;
		sigBox[1].scol = 0xff2222;
		// Gate 0 gets the highlight colour and the other gates the normal one.
		for (j = 0; j < Gate.Fs; j++) {
			gate[0].col[j] = gateColH;
		}
		for (i = 1; i < gates; i++) {
			for (j = 0; j < Gate.Fs; j++) {
				gate[i].col[j] = gateCol;
			}
		}
		redGate = 0;


		// ship の初期状態を設定
		ship.CX = 0;
		ship.CY = 400;
		ship.CZ = shipStartZ;
		shipVel = 0;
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
			lblBP[i].setLocation((int) (mapCX + boro[i].CX * mapScale - 3), (int) (mapCY + boro[i].CZ * mapScale - 3));
			lblRankNo[i].setVisible(false);
			lblBTValue[i].setVisible(false);
		}

		arrow.CZ = gate[0].CZ;
		arrow.beta = Math.PI / 2;
		arrow.vtxPos();

		Projector.alpha = 0;
	    prjAlpha = 0;
		Projector.beta = Math.PI / 2;
		Projector.ganma = -eyeDepression;
		double sinBeta = Math.sin(boro[selB].beta);
		double cosBeta = Math.cos(boro[selB].beta);
		Projector.eyeX = eyeRelX * cosBeta + eyeRelZ * sinBeta + boro[selB].CX;
		Projector.eyeY = eyeRelY + boro[selB].CY;
		Projector.eyeZ = eyeRelX * (-sinBeta) + eyeRelZ * cosBeta + boro[selB].CZ;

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
		mapCY = (int) (stageHValue - extgrndZ[2] * mapScale);

		iBuff = createImage(stageWValue, stageHValue);
		gBuff = iBuff.getGraphics();

		iLocPnl = createImage(rightSpaceW, stageHValue);
		gLocPnl = iLocPnl.getGraphics();
		gLocPnl.setColor(new Color(102, 153, 0));
		gLocPnl.fillRect(0, 0, rightSpaceW, stageHValue);
		gLocPnl.setColor(new Color(136, 136, 170));
		gLocPnl.drawRect((int) (50 + borogrndX[0] * mapScale), (int) (mapCY + borogrndZ[0] * mapScale), (int) ((borogrndX[1] - borogrndX[0]) * mapScale), (int) ((borogrndZ[2] - borogrndZ[0]) * mapScale));
		gLocPnl.setColor(new Color(0, 204, 221));
		for (int i = 0; i < gates; i++) {
			gLocPnl.drawLine(50 - (int) (gate[i].HW * mapScale), mapCY + (int) (gate[i].CZ * mapScale),
					50 + (int) (gate[i].HW * mapScale), mapCY + (int) (gate[i].CZ * mapScale));
		}

	 	for(int i = 0; i < boros; i++) {
			lblBP[i].setBounds(mapCX, mapCY + (int) ((160 + extgrndZ[2]) * mapScale), 8, 8);
			lblBP0[i].setBounds(mapCX - boros * 6 + i * 12, mapCY + (int) (extgrndZ[2] * mapScale) + 10, 12, 12);
			lblBPNo[i].setBounds(mapCX - boros * 6 + i * 12, mapCY + (int) (extgrndZ[2] * mapScale) + 22, 12, 12);

			lblRankNo[i].setBounds(rankDX, rankDY + 12 * i, 12, 12);
			lblBTValue[i].setBounds(rankDX + 16, rankDY + 12 * i, 56, 12);
		}

		rbLeft = 10;
		opW = userPanelWIDTH - rbLeft - rbW - 20;
		opLeft = (rbLeft + rbW + 10 + userPanelWIDTH) / 2 - opW / 2;
		opTop = stageHValue;
		rbTop = stageHValue + 1;
		btnReset.setBounds(rbLeft, rbTop, rbW, rbH);
		bgmLeft = rbLeft + rbW / 2 - 30;
		bgmTop = rbTop + rbH;
		chkBGM.setBounds(bgmLeft, bgmTop, bgmW, bgmH);
		sbLeft = rbLeft + rbW / 2 - 30;
		sbTop = bgmTop + bgmH;
		chkSound.setBounds(sbLeft, sbTop, sbW, sbH);
		dateLeft = rbLeft + rbW / 2 - 30;
		dateTop = sbTop + sbH + 1;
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
		int[] tempX = { startLeft, startLeft + startW, startLeft + startW,
						startLeft };
		int[] tempY ={ startTop, startTop, startTop + startH,
						startTop + startH };
		polyBtnStart = new Polygon(tempX, tempY, 4);
		gcx = stageWValue / 2;
		gcy = stageHValue / 2;

		stageW = stageWValue;
		stageH = stageHValue;

		gbIniY = stageH - imgGBH;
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
	 			pixSky[ y * stageW + x] = skyCol;
	 		}
	 		if(y == stageH / 2) boroBCol = pixBack[ y * stageW];
	 	}


		source = new MemoryImageSource(stageW, stageH, new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff), pixAll, 0, stageW);
		source.setAnimated(true);
		source.setFullBufferUpdates(true);
		m_off = createImage(source);

		isSizeChange = false;

		if(isEnlarge) setCookie();
	}

	public void componentHidden(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentResized(ComponentEvent e) {
		isSizeChange = true;
		userPanelWIDTH = getSize().width < 500  ? 500 : getSize().width;
		stageWValue = userPanelWIDTH - rightSpaceW;
		userPanelHEIGHT = getSize().height < 400 ? 400 : getSize().height;
		stageHValue = userPanelHEIGHT - opH;
	    changePanelSize(true);
	}

	public void adjustmentValueChanged(AdjustmentEvent ae) {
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
		bodyCol[targetObj] = tempCol[0] << 16 | tempCol[1] << 8 | tempCol[2];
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
				str = c_time % 100 < 10 ? Integer.toString(c_time / 100) + "\u2033" + "0" + Integer.toString(c_time % 100)
										: Integer.toString(c_time / 100) + "\u2033" + Integer.toString(c_time % 100);
			} else {
				str = "no data";
			}
			lblTValuePrev.setText(str);
			str = c_time > 0 && c_rank > -1 && c_gboros > c_rank
				? rankStr[c_rank + 1] + "\uff0f" + rankStr[c_gboros] : "no data";
			lblRValuePrev.setText(str);
		}
		requestFocusInWindow();
	}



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
				eyeRelY += 10; if (eyeRelY > 400) isBirdsEye = true; isEyeRelYChange = true; 
			} break;
		case KeyEvent.VK_BACK_SLASH:
			if (isKeyShift){
				eyeRelY -= 10; if (eyeRelY < 400) isBirdsEye = false; isEyeRelYChange = true;
			} break;

		case KeyEvent.VK_M:
			if (isKeyShift){
				eyeDepression += 0.010;
				eyeDepression = (eyeDepression<Math.PI/2)?eyeDepression:Math.PI/2;
				isEyeDepressionChange = true;
			} else {
				if (isBGM) {
					isBGM = false; c_BGM = 0; chkBGM.setState(false); MidiEngine.stop();
				} else {
					isBGM = true; c_BGM = 1; chkBGM.setState(true); 
		            if (gameStatus == gameBegun) {
		            	//finish
		            	MidiEngine.play(1);
		            } else if (gameStatus == 0 || gameStatus == gameIdle){
		            	//play
		            	MidiEngine.play(0);
		            } 
				}
				setCookie();
			} break;
		case KeyEvent.VK_Q: testAlpha -= 0.1D;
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
				eyeRelX = iniEyeRelX;
				eyeRelY = iniEyeRelY;
				eyeRelZ = 0;
				eyeDepression = iniEyeDepression;
				isBirdsEye = false;
				Projector.alpha = 0.0D;
				Projector.eyeLen = iniEyeLen;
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
			if (isEyeRelXChange || isEyeRelYChange || isEyeDepressionChange || isEyeLenChange){
				isEyeRelXChange = false; isEyeRelYChange = false; isEyeDepressionChange = false; isEyeLenChange = false;
				setCookie();
			}break; 
		case KeyEvent.VK_ENTER: if (isAppRunning){
			startCountDown = 3; MidiEngine.stop(); startTimeCount = System.currentTimeMillis(); gameStatus = gameBeginning; initStage();	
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
			if (giSX == giCX){
				startCountDown = 3; MidiEngine.stop(); startTimeCount = System.currentTimeMillis(); gameStatus = gameBeginning; initStage();
			}
		}
		requestFocusInWindow();
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == chkBGM){
            if (chkBGM.getState()) { 
	            if (gameStatus == gameBegun) {
	            	//finish
	            	MidiEngine.play(1);
	            } else if (gameStatus == 0 || gameStatus == gameIdle){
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
            sBarR.setValue(((bodyCol[targetObj])>>16)&0xff);
            sBarG.setValue(((bodyCol[targetObj])>>8)&0xff);
            sBarB.setValue((bodyCol[targetObj])&0xff);
        } else if (event.getSource() == lstBoro){
        	int selectedIndex = lstBoro.getSelectedIndex();
        	if (!isBoroGoal[selectedIndex] && gameStatus < gameOver){
        		newSelB = selectedIndex;
        	} else {
        		lstBoro.select(selB);
        	}
        }
        requestFocusInWindow();
		
	}

}
