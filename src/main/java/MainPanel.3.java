import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import javax.swing.JPanel;

/**
 * MainPanel builds the controls, loads the sprites and pre-rotates them into point tables. Its
 * run() loop then simulates every boro, renders the scene in software into pixAll and sends each
 * frame through a MemoryImageSource.
 */
public class MainPanel extends JPanel implements Runnable,
                                                 MouseListener, KeyListener,
                                                 ActionListener, ItemListener,
                                                 AdjustmentListener,
                                                 ComponentListener {
    /**
     * Full-width digits, indexed by value. The previous-rank text uses c_rank + 1 and c_gboros as
     * indices, so both must stay within 0..9.
     */
    final private String rankStr[] = {
        "０","１","２","３","４","５","６","７","８","９"
    };

    private Checkbox chkBGM, chkSound;
    private Button btnUpdate;
    private Label lblRecordPrev, lblScorePrev, lblSValuePrev, lblTimePrev, lblTValuePrev,
        lblRankPrev, lblRValuePrev, lblScore, lblSValue, lblTime, lblTValue, lblTUnit, lblColChange;
    private List lstTarget;
    private Scrollbar sBarR, sBarG, sBarB;
    private Label lblSelectBoro;
    private List lstBoro;

    private Polygon polyScrn;
    private int mapCX, mapCY;
    /**
     * Positions of the title graphics: gi0, gi1 and giS are the two info strips and the start
     * button, and giCX is the X they rest at.
     */
    private int giCX, gi0X, gi1X, giSX, gi0Y, gi1Y, giSY;
    private Polygon polyBtnStart;
    /**
     * pixAll holds one 24-bit RGB value per stage pixel, row-major: pixel (x, y) is at stageW * y
     * + x.
     */
    private int pixAll[];                   // 画像のRGB値
    private MemoryImageSource source;       // 書き込み用に準備したイメージソース

    /**
     * All drawable faces and particles share one flat object index space. Its order is: boro
     * elements, left legs, right legs, gates, signal boxes, ship, dust, explosions and clouds.
     * run() decides what to draw by comparing an index with these start values in that order.
     */
    private int elemStartIndex[][];
    private int belongToBoro[], belongToElem[];
    private int legLStartIndex, legRStartIndex;
    private int gateStartIndex;
    private int signalStartIndex;
    private int shipStartIndex;
    private int dustStartIndex[], explStartIndex[], cloudStartIndex[];
    /**
     * objDisp, objDistance and objVisible are indexed by that flat object number. Visibility is
     * rewritten every frame, but a distance is written only while its object is visible.
     */
    private int objs, objDisp[], objDistance[];
    private boolean objVisible[];
    private ObjDepth[] oDepth;

    /**
     * sigBox[0] stands at the south edge (extgrndZ[2]) and sigBox[1] at the north edge. Their scol
     * switches between red and green with the selected boro's direction.
     */
    private final SignalBox[] sigBox = new SignalBox[2];
    private int gates = 10;
    /**
     * redGate is the index of the gate highlighted for the selected boro, or -1 when there is
     * none. Its 20 face colours are set to 0xFFFF and restored to 0xBBBB when the highlight moves.
     */
    private int redGate;
    private Gate[] gate;

    private final int bodyCol[] = new int[8]; // ボロの外皮の色
    private int boros = 4;              // 選手の数
    private int preboros;
    private Boro boro[];                // 選手

    private int boroDir[];              // 進む向き(0:北上 / 1:南下)
    private boolean isCleared[][];      // 選手ごとの、ゲート通過かどうかの情報
    private boolean isContiBeta[];
    private double finishBeta[];
    private boolean isBoroGoal[];
    private Label lblBP[], lblBP0[], lblRankNo[], lblBTValue[];
    private int boroStatus[];           // 選手状態(0:接地 / 2:飛翔)
    private boolean isBoroMoving[];     // 選手のアニメーション状態(true:脚が交互に動いている)
    /**
     * nowBP ranges from 0 to gates. When heading north the next gate is gate[nowBP]; when heading
     * south it is gate[nowBP - 1].
     */
    private int nowBP[];                // どのゲートを今踏んでいるか
    private int timeRecord[];           // 記録用
    private String strTimeRecord[];
    private int boroBCol;               // 選手の輪郭の色
    private String strCleared[][];
    /**
     * ranking is filled in finishing order and boroRank maps a boro to its 0-based place.
     * rankCount is the number of finishers so far, which is also the row for the next result
     * label.
     */
    private int rankCount, ranking[], boroRank[];
    /**
     * A change of newSelB takes effect only at the top of a frame, where it is copied into selB
     * and the highlight, signals and arrow are updated to match.
     */
    private int selB;                   // どの選手が選択されているか
    private int newSelB;
    private int rankDX = 600, rankDY = 100;
    private boolean isWinner;

    private final int extgrndX[] = new int[4], extgrndZ[] = new int[4]; // 外側地面
    private Polygon extground;
    private final int borogrndX[] = new int[4], borogrndZ[] = new int[4]; // 内側地面
    private Polygon boroground;
    private Polygon[] plgGateBoro;

    private boolean isEyeUnderGrnd;
    /**
     * The camera offset is measured in the selected boro's frame, with X along its heading. -400
     * and 160 put the eye 400 units behind it and 160 units up.
     */
    private int eyeRelX = -400, eyeRelY = 160, eyeRelZ = 0;
    private double eyeDepression = 0.2;
    private AirShip ship = new AirShip();
    private boolean isBirdsEye = false;
    private boolean isDispShip = true;
    private boolean isPaintedOnGrnd[];

    private boolean isKeyLeft, isKeyRight, isKeyUp, isKeyDown, isKeyControl,
        isKeyB, isKeyAlt, isKeySpace, isKeyNumber, isKeyShift;
    private int keyNumber;

    private boolean isSound, isBGM, isResetClicked;
    private boolean isPrologue;
    private boolean isAppRunning;
    private boolean isMeasureTime;

    private int gameStatus;             // ゲーム状態(0:開始前 / 1:準備中 / 2:レース中 / 3:ゴール後 / 4:順位発表)
    /**
     * Cap for the jump power charged with the space bar: (int)sqrt(6272) is 79. With the jump
     * gravity of 19.6 per tick, 79² / 39.2 gives an apex of about 159 units.
     */
    private final int maxVY0 = (int)Math.sqrt(6272.0); // 初速度

    private int[] pixBack, pixSky;
    /**
     * There are 72 frames of the title sprite in 5° steps; frame i is rotated by (i - 36) · 5°, so
     * frame 36 is upright.
     */
    private int[][] pixGameBoroX = new int[72][], pixGameBoroY = new int[72][], pixGameBoroCol = new int[72][];
    private int[] pixGInfo0, pixGInfo1, pixStart;
    private int startLeft, startTop;
    /**
     * goW and goH are the pixel sizes of go0 to go3 and are indexed by startCountDown.
     */
    private int[][] pixGo = new int[4][];
    private final int[] goW = {121, 19, 36, 35};
    private final int[] goH = {70, 61, 61, 61};

    // n, e, s, w, nw, ne, sw, se
    private int[][][] pixDViewCol = new int[8][][], pixDViewX = new int[8][][], pixDViewY = new int[8][][];
    private boolean[] isDust, isDustInc;
    private int[] dustCount, dusts;
    private int[][] dustSize, dustR;
    private double[] dustBlur;
    private double[][] dustPPR, dustCX, dustCY, dustCZ;
    private int clouds;

    /**
     * Runs setup once and then the frame loop. The loop continues only while the field thread
     * still refers to the thread that entered this method.
     */
    @Override
    public void run() {
        // The rendered stage is the panel less 100 pixels of width and 80 of height.
        stageH = stageHValue = userPanelHEIGHT - 80;
        stageW = stageWValue = userPanelWIDTH - 100;

        bodyCol[0] = (255<<16) | (102<<8) | 0;   // オレンジ
        bodyCol[1] = (255<<16) | (   0<<8) | 255;   // 紫
        bodyCol[2] = (255<<16) | (238<<8) | 255;    // 白
        bodyCol[3] = (136<<16) | (238<<8) | 170;    // 薄緑
        // Boros 4 to 7 start out white.
        for (int i = 4; i < 8; i++) {
            bodyCol[i] = (255<<16) | (255<<8) | 255;
        }

        preboros = boros;

        stageH = userPanelHEIGHT - 80;
        rankDX = userPanelWIDTH - 100 - 80;
        rankDY = 20;

        // Projected points (PRJ.dcx, PRJ.dcy) are relative to the stage centre; gcx and gcy are
        // added before drawing.
        gcx = stageW / 2;
        gcy = stageH / 2;
        // polyScrn is the stage rectangle. Clouds whose projected centre falls outside it are not
        // drawn.
        int[] xs = { 0, stageW - 1, stageW - 1, 0 };
        int[] ys = { 0, 0, stageH - 1, stageH - 1 };
        polyScrn = new Polygon(xs, ys, 4);

        isBGM = (c_BGM > 0) ? true : false;
        chkBGM = new Checkbox("BGM", isBGM);
        chkBGM.setBackground(Color.YELLOW);
        add(chkBGM);
        chkBGM.addItemListener(this);

        isSound = (c_Sound > 0) ? true : false;
        chkSound = new Checkbox("Sound", isSound);
        chkSound.setBackground(Color.YELLOW);
        add(chkSound);
        chkSound.addItemListener(this);

        // 日時表示用の画像
        iDate = createImage(60, 24);
        gDate = iDate.getGraphics();
        gDate.drawRect(0, 0, 59, 23);
        lblSelectBoro = new Label("選手選択", Label.RIGHT);
        lblSelectBoro.setForeground(new Color(255, 255, 255));
        add(lblSelectBoro);
        lblSelectBoro.setFont(new java.awt.Font("SansSerif", 1, 12));

        lstBoro = new List();
        add(lstBoro);
        lstBoro.addItemListener(this);
        lstBoro.setFont(new java.awt.Font("SansSerif", 0, 12));

        java.awt.Font fbtn = new java.awt.Font("SansSerif", 1, 12);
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

        // A previous score of 0 or less is shown as blank.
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
        // c_time is in hundredths of a second. 1234 shows as 12″34, and 1205 as 12″05, because a
        // single-digit remainder gets a leading 0.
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

        // The rank is shown only when a time exists and 0 ≤ c_rank < c_gboros, counted from 1:
        // c_rank 0 with c_gboros 4 shows "１／４".
        String strRPrev = (c_time > 0 && c_rank > -1 && c_gboros > c_rank)
            ? rankStr[c_rank + 1] + "／" + rankStr[c_gboros] : "";
        lblRValuePrev = new Label(strRPrev, Label.CENTER);
        lblRValuePrev.setFont(fbtn);
        lblRValuePrev.setBackground(bbtn);
        lblRValuePrev.setForeground(fbtn2);
        add(lblRValuePrev);

        java.awt.Font fbtn0 = new java.awt.Font("SansSerif", 1, 14);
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
        lblColChange.setFont(new java.awt.Font("SansSerif", 1, 10));

        lstTarget = new List();
        lstTarget.setBackground(new Color(170, 238, 255));
        add(lstTarget);
        lstTarget.addItemListener(this);
        lstTarget.setFont(new java.awt.Font("SansSerif", 0, 10));

        // With a maximum of 256 and a visible amount of 1, each bar reaches at most 255.
        sBarR = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 256);
        sBarR.setBackground(new Color(255, 0, 0));
        add(sBarR);
        sBarR.addAdjustmentListener(this);
        sBarR.setUnitIncrement(1);
        sBarR.setBlockIncrement(4);
        sBarG = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 256);
        sBarG.setBackground(new Color(0, 255, 0));
        add(sBarG);
        sBarG.addAdjustmentListener(this);
        sBarG.setUnitIncrement(1);
        sBarG.setBlockIncrement(4);
        sBarB = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 256);
        sBarB.setBackground(new Color(0, 0, 255));
        add(sBarB);
        sBarB.addAdjustmentListener(this);
        sBarB.setUnitIncrement(1);
        sBarB.setBlockIncrement(4);

        // イメージ取得
        Image img = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/borogame.gif"));
        // Only non-zero pixels are kept, as offsets from the image centre, so drawObj can rotate
        // and place them as points. A pixel value of 0 is transparent.
        int zw=238, zh=37;
        int[] pixZ = getPixels(img, zw, zh);
        int zcount = 0;
        int[] zx = new int[zw*zh];
        int[] zy = new int[zw*zh];
        int[] zcol = new int[zw*zh];
        // With zh = 37 the row offsets run from -18 to 17, so rows 0 to 35 of the image are
        // scanned.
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
        // The tables are sized to the number of kept pixels, which is the same for all 72
        // rotations.
        pixGameBoroX = new int[72][zcount];
        pixGameBoroY = new int[72][zcount];
        pixGameBoroCol = new int[72][zcount];

        for (int i = 0; i < 72; i++) {
            double theta = 0.08726646259971647 * (i - 36); // 5度刻み
            for (int j = 0; j < zcount; j++) {
                // Plain 2D rotation of each offset, truncated to whole pixels.
                pixGameBoroX[i][j] = (int)(zx[j] * Math.cos(theta) - zy[j] * Math.sin(theta));
                pixGameBoroY[i][j] = (int)(zx[j] * Math.sin(theta) + zy[j] * Math.cos(theta));
                pixGameBoroCol[i][j] = zcol[j];
            }
        }

        pixGInfo0 = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/ginfo0.gif")), 67, 12);
        pixGInfo1 = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/ginfo1.gif")), 107, 13);
        pixStart = getPixels(Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/start.gif")), 80, 23);
        // go0 to go3 line up with the countdown values 0 to 3.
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
        for (int i = 0; i < 8; i++) {
            // Width and height are read after getPixels. Image.getWidth and getHeight return -1
            // until the size is known, so this step relies on the image having loaded by then.
            int[] pixDV = getPixels(dvImg[i]);
            for (int j = 0; j < pixDV.length; j++) {
                // Clearing the alpha byte makes the test below depend on RGB alone: any pixel
                // whose RGB is 0, black included, is left out.
                pixDV[j] &= 0x00FFFFFF;
            }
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
            // Memory grows as 8 × 360 × the kept pixel count × 3 ints.
            pixDViewX[i] = new int[360][icount2];
            pixDViewY[i] = new int[360][icount2];
            pixDViewCol[i] = new int[360][icount2];
            for (int j = 0; j < 360; j++) {
                double theta2 = (Math.PI / 180) * (j - 180);
                for (int k = 0; k < icount2; k++) {
                    pixDViewX[i][j][k] = (int)(ix2[k] * Math.cos(theta2) - iy2[k] * Math.sin(theta2));
                    pixDViewY[i][j][k] = (int)(ix2[k] * Math.sin(theta2) + iy2[k] * Math.cos(theta2));
                    pixDViewCol[i][j][k] = icol2[k];
                }
            }
        }

        // setStartIndex follows setCloud here and in every reset, and the cloud objects occupy the
        // last range of the object index space.
        initObjs();
        changePanelSize(false);
        setFocusable(true);

        // The start arch (beta π/2) and the goal arch (beta 3π/2) face opposite ways. Both stand
        // 40 units south of the inner ground's south edge.
        StartFace startF = new StartFace(0.0, 0, 0,
                                         borogrndZ[2] + 40, 0.0, Math.PI / 2, 0.0, 0xFFFFFF);
        GoalFace goalF = new GoalFace(0.0, 0, 0,
                                      borogrndZ[2] + 40, 0.0, 4.71238898038469, 0.0, 0xFFFFFF);

        arrow = new ArrowFace(1.5, 45, 0, 18, 0xFFFFFF);
        // The two signal boxes face each other across the field. sigBox[0] begins red and
        // sigBox[1] green.
        sigBox[0] = new SignalBox(64, 32, 4, 8, 0, 200, extgrndZ[2],
                                  Math.PI / 2, 0x2288AA, 0xFF2222);
        sigBox[1] = new SignalBox(64, 32, 4, 8, 0, 200, extgrndZ[0],
                                  4.71238898038469, 0x2288AA, 0x22FF22);

        double alpha = 0.0;
        java.awt.Font fontComment = new java.awt.Font("SansSerif", 1, 36);
        FontMetrics fm = getFontMetrics(fontComment);
        java.awt.Font fdate = new java.awt.Font("Dialog", 0, 11);
        // The date and time are drawn each frame in Japanese medium format into the 60 × 24 image.
        DateFormat df0 = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPANESE);
        DateFormat df1 = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.JAPANESE);
        gDate.setFont(fdate);

        pixAll = new int[stageW * stageH];

        // This is a 24-bit model with no alpha, so every value written into pixAll, such as
        // 0x88AAFF, is an opaque colour.
        DirectColorModel cm
            = new DirectColorModel(24, 0xFF << 16, 0xFF << 8, 0xFF);
        source = new MemoryImageSource(stageW, stageH, cm, pixAll, 0, stageW);
        // Together these settings let newPixels() at the end of each frame push the whole of
        // pixAll to m_off.
        source.setAnimated(true);  // アニメーションにする
        source.setFullBufferUpdates(true);
        m_off = createImage(source);

        if (isBGM) {
            MidiEngine.play(0);
        }
        setCloud();
        setStartIndex();

        gameStatus = 0;
        initStage();

        // The ground grid has a line every 400 units between the limits. For example, NLimit -4000
        // gives ibnd0 = -10 and SLimit 4000 gives ibnd1 = 11, so lines run from z = -4000 to 4000.
        int ibnd0 = NLimit / 400;
        int ibnd1 = SLimit / 400 + 1;
        int jbnd0 = WLimit / 400;
        int jbnd1 = ELimit / 400 + 1;
        System.gc();
        m_lastTime = System.currentTimeMillis(); // 描画時間算出のための記録開始
        isLoaded = true;

        // 画面タイトル文字関連初期化
        giSX = -40; gi1X = -53; gi0X = -33;
        boolean isIntro1_0 = true;
        long coolDown = 0;
        // boy is the Y of the title sprite. -37 is its height and so places it just above the
        // stage; gbIniY is its resting Y.
        int boy = stageH / 2, boroFrame = 0, cooldown = 0, prog = 0;
        int runBoro, runIntro;
        runBoro = runIntro = 0;

        requestFocusInWindow();

        Thread thisThread = Thread.currentThread();
        // Each pass draws one frame, then sleeps and repaints. Setting thread to anything else
        // ends the loop.
        while (thisThread == thread) {
            // While isSizeChange is set, nothing is simulated or drawn, but the loop still sleeps
            // and repaints.
            if (!isSizeChange) {
                // 選手選択
                if (selB != newSelB) {
                    selB = newSelB;
                    setCookie();
                    if (gameStatus == 2) {
                        lblSValue.setText(Integer.toString(score[selB]));
                    }
                    // 赤かった Gate の色を戻す
                    if (redGate > -1) {
                        // Gates have 20 faces; 0xBBBB is the normal colour and 0xFFFF the
                        // highlight.
                        for (int i = 0; i < 20; i++) {
                            gate[redGate].col[i] = 0xBBBB;
                        }
                    }
                    // 選んだ選手の方向に色を変える
                    if (boroDir[newSelB] == 0) {
                        // Northbound: the highlight and arrow go to gate[nowBP]. Once nowBP equals
                        // gates there is no next gate, and the arrow points at the north edge
                        // borogrndZ[0].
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
                        // Southbound: the target is gate[nowBP - 1]. At nowBP 0 the arrow points
                        // at the south edge borogrndZ[2].
                        sigBox[0].scol = 0xFF2222;
                        sigBox[1].scol = 0x22FF22;
                        if (nowBP[newSelB] > 0) {
                            redGate = nowBP[newSelB]-1;
                        } else {
                            redGate = -1;
                        }
                        arrow.beta = 4.71238898038469;
                        if (redGate > -1) {
                            arrow.CZ = gate[redGate].CZ;
                        } else {
                            arrow.CZ = borogrndZ[2];
                        }
                    }
                    if (redGate > -1) {
                        for (int i = 0; i < 20; i++) {
                            gate[redGate].col[i] = 0xFFFF;
                        }
                    }
                    // vtxPos must follow the CZ and beta changes for the arrow's vertices to move.
                    arrow.vtxPos();
                }

                // Alt with reset rebuilds everything (objects, clouds, indices) and returns to the
                // title (isAppRunning false). A plain reset inside the running branch only
                // restarts the stage.
                if (isKeyAlt && isResetClicked) {
                    isKeyAlt = false;
                    isResetClicked = false;
                    if (isBGM) {
                        MidiEngine.play(0);
                    }
                    // 初期化
                    initObjs();
                    setCloud();
                    setStartIndex();
                    gameStatus = 0;
                    initStage();
                    isAppRunning = false;
                }

                if (isAppRunning) {
                    // The explosion screen data is allocated per frame because Alt with a number
                    // can change boros.
                    int explX[] = new int[boros], explY[] = new int[boros], explR[] = new int[boros];
                    boolean explIsPainted[] = new boolean[boros];
                    if (!isEyeUnderGrnd) {
                        // カメラのパラメータを取得
                        Projector.alpha = prjAlpha;
                        // The roll saved in prjAlpha on the previous frame is applied here, before
                        // the horizon is computed.
                        Projector.setScrn();
                        // Looking straight up or down makes tan(ganma) unbounded. Only an exact
                        // ±π/2 takes the else branch.
                        if (abs(Projector.ganma) != Math.PI / 2) {
                            // 地平線の位置に応じて空と地面を塗り分ける
                            int zMin = -stageW / 2;
                            // The horizon is found from two points at eye level, which sit eyeLen
                            // * tan(ganma) below the stage centre before roll, at x = -stageW/2
                            // and +stageW/2. Both are rotated by the camera roll -alpha about
                            // (gcx, gcy), and the line through them is extended to the stage
                            // edges. For example, with alpha = 0, ganma = 0.1, eyeLen = 500 and
                            // gcy = 200, both points land at y ≈ 250, so the horizon is row 250.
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
                            // e is the slope of the horizon on screen, g is its y at the left edge
                            // (x = 0) and f its y at the right edge (x = stageW). Each partial
                            // fill below splits a row at x = (i - g) / e. When alpha is 0, e is 0
                            // and this quotient becomes infinite, but the branches below then
                            // either copy whole images or run empty row loops.
                            e = (b - d) / (a - c); // 左と右の座標によって表された線の傾き
                            g = e * (-a) + b; // 左端での地平線のy座標
                            f = e * (stageW - a) + b; // 右端での地平線のy座標
                            // There are nine cases, depending on whether g and f lie above, inside
                            // or below the stage. Without reverse, rows above the line are sky and
                            // rows below are ground; when Projector.reverse is set the two sides
                            // swap. Each case first copies the image that covers most of the stage
                            // and then overwrites the other side row by row.
                            if (g < 0) {
                                if (f < 0) {
                                    if (Projector.reverse) { // 青空
                                        // Where the sky covers the whole stage, pixSky is copied.
                                        // Where only part of the stage is sky, that part is
                                        // painted the flat colour 0x88AAFF instead.
                                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                    } else { // 地面
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                    }
                                } else if (f < stageH){
                                    if (Projector.reverse) {
                                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                                        for (int i = 0; i < f; i++) {
                                            for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                pixAll[stageW * i + j] = pixBack[stageW * i + j];
                                            }
                                        }
                                    } else {
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                        for (int i = 0; i < f; i++) {
                                            for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                pixAll[stageW * i + j] = 0x88AAFF;
                                            }
                                        }
                                    }
                                } else {
                                    // Here the line crosses the whole height of the stage. Which
                                    // side is sky is decided by where the line meets mid-height:
                                    // the test is true when that crossing lies left of the stage
                                    // centre.
                                    if ((stageH / 2 - g) / e < stageW / 2) {
                                        if (Projector.reverse) {
                                            System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = 0; j < (i - g) / e; j++) {
                                                    pixAll[stageW * i + j] = 0x88AAFF;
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
                                                    pixAll[stageW * i + j] = 0x88AAFF;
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
                                                pixAll[stageW * i + j] = 0x88AAFF;
                                            }
                                        }
                                    }
                                } else if (f < stageH) {
                                    // With both ends inside the stage, rows above the higher end
                                    // are entirely one side and rows below the lower end entirely
                                    // the other. Only rows between ibnd1p and ibnd1m need a
                                    // per-row split, which is why the two bulk copies meet at
                                    // those rows.
                                    int ibnd1p = (int)((g > f) ? f : g);
                                    int ibnd1m = (int)((g > f) ? g : f);
                                    if (Projector.reverse) {
                                        System.arraycopy(pixBack, 0, pixAll, 0, ibnd1m * stageW);
                                        System.arraycopy(pixSky, ibnd1m * stageW, pixAll, ibnd1m * stageW, stageH * stageW - (ibnd1m * stageW));
                                        if (g > f) {
                                            for (int i = ibnd1p; i < ibnd1m; i++) {
                                                for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = 0x88AAFF;
                                                }
                                            }
                                        } else {
                                            for (int i = ibnd1p; i < ibnd1m; i++) {
                                                for (int j = 0; j < (i - g) / e; j++) {
                                                    pixAll[stageW * i + j] = 0x88AAFF;
                                                }
                                            }
                                        }
                                    } else {
                                        System.arraycopy(pixSky, 0, pixAll, 0, ibnd1p * stageW);
                                        System.arraycopy(pixBack, ibnd1p * stageW, pixAll, ibnd1p * stageW, pixAll.length - (ibnd1p * stageW));
                                        if (g > f) {
                                            for (int i = ibnd1p; i < ibnd1m; i++) {
                                                // maxX keeps the fill within one row of stageW
                                                // pixels, so writes never spill into the next row.
                                                double maxX = (((i - g) / e) < stageW) ? ((i - g) / e) : stageW;
                                                for (int j = 0; j < maxX; j++) {
                                                    pixAll[stageW * i + j] = 0x88AAFF;
                                                }
                                            }
                                        } else {
                                            for (int i = ibnd1p; i < ibnd1m; i++) {
                                                // The start column is clamped at 0, so a negative
                                                // split point cannot index into the previous row.
                                                for (int j = ((i - g) / e < 0) ? 0 : (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = 0x88AAFF;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (Projector.reverse) {
                                        System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                        for (int i = (int)g; i < stageH; i++) {
                                            for (int j = 0; j < (i - g) / e; j++) {
                                                pixAll[stageW * i + j] = 0x88AAFF;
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
                                                    pixAll[stageW * i + j] = 0x88AAFF;
                                                }
                                            }
                                        }
                                    } else {
                                        if (Projector.reverse) {
                                            System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                                            for (int i = 0; i < stageH; i++) {
                                                for (int j = (int)((i - g) / e); j < stageW; j++) {
                                                    pixAll[stageW * i + j] = 0x88AAFF;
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
                                                pixAll[stageW * i + j] = 0x88AAFF;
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
                            // The distant views rotate with the camera roll. The angle in degrees
                            // is wrapped once into 0..359, so alpha must stay within one turn
                            // either way. Without reverse, 180 is added: alpha 0 gives index 180,
                            // the upright frame.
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
                            // A distant view is drawn only when its anchor, 2000 to 4800 units
                            // beyond the stage limits, projects in front of the eye with a scale
                            // PRJ.ppr below 0.1. The north view is drawn at 8 times that scale,
                            // the others at 4.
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
                                System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                            } else { // 空なし → 地面
                                System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                            }
                        }
                    } else {
                        // 地面以外の背景を表示
                        System.arraycopy(pixSky, 0, pixAll, 0, pixAll.length);
                    }

                    // Alt with a number sets boros to keyNumber and rebuilds every per-boro array
                    // before starting a new stage. When the number equals boros, only the key
                    // flags are cleared.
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
                                setStartIndex();
                                gameStatus = 0;
                                initStage();
                                if (isBGM) {
                                    MidiEngine.play(0);
                                }
                                // runIntro 3 lets the title graphics slide back in, since state 0
                                // draws them only when runIntro is above 1.
                                runIntro = 3;
                            }
                        }
                    } else {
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

                    // Keys are ignored during the countdown (state 1), and the stage is reset at
                    // the end of every such frame.
                    if (gameStatus != 1) { // 準備中以外
                        // Control with the arrows rolls the body at ±0.349 rad (20°) per tick.
                        // transRoll and longiRoll keep the sign, and 2 marks a roll back to level.
                        if (isKeyControl) {
                            if (isKeyLeft) {
                                boro[selB].alphaV = -0.3490658503988659;
                                boro[selB].transRoll = 1;
                            }
                            if (isKeyRight) {
                                boro[selB].alphaV = 0.3490658503988659;
                                boro[selB].transRoll = -1;
                            }
                            if (isKeyUp) {
                                boro[selB].ganmaV = -0.3490658503988659;
                                boro[selB].longiRoll = -1;
                            }
                            if (isKeyDown) {
                                boro[selB].ganmaV = 0.3490658503988659;
                                boro[selB].longiRoll = 1;
                            }
                        } else {
                            // Left and right change the turn rate in 5° steps, up to about ±20°.
                            if (isKeyLeft) {
                                if (boro[selB].betaV < 0.3490658503988659) {
                                    boro[selB].betaV += 0.08726646259971647;
                                }
                            }
                            if (isKeyRight) {
                                if (boro[selB].betaV > -0.3490658503988659) {
                                    boro[selB].betaV -= 0.08726646259971647;
                                }
                            }
                            // Speed can be changed only on the ground (status 2 is flight), in
                            // steps of 4 up to ±maxVel. velChanged must follow each change.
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
                            // Braking removes 20% per tick and snaps to 0 below 4: 10, 8, 6.4,
                            // 5.12, 4.1, then 0.
                            if (isKeyB) {
                                boro[selB].vel = 0.8 * boro[selB].vel;
                                if (abs(boro[selB].vel) < 4.0) { // 停止
                                    boro[selB].vel = 0.0;
                                }
                                boro[selB].velChanged();
                            }
                        }
                        // Holding space charges jump power by 8 per tick up to maxVY0; ten ticks
                        // reach the cap of 79.
                        if (isKeySpace) {
                            boro[selB].VY0sub += 8.0;
                            if (boro[selB].VY0sub > maxVY0) {
                                boro[selB].VY0sub = maxVY0;
                            }
                        }
                        // Releasing left and right stops turning unless an automatic turn is in
                        // progress, and any roll in progress is sent back toward level.
                        if (!(isKeyLeft || isKeyRight)) {
                            if (!isContiBeta[selB]) {
                                boro[selB].betaV = 0.0;
                            }
                            if (boro[selB].transRoll != 0) {
                                if (boro[selB].alpha > 0.0) {
                                    boro[selB].alphaV = -0.3490658503988659;
                                    boro[selB].isRestoreAlpha = true;
                                    boro[selB].transRoll = 2;
                                } else if (boro[selB].alpha < 0.0) {
                                    boro[selB].alphaV = 0.3490658503988659;
                                    boro[selB].isRestoreAlpha = true;
                                    boro[selB].transRoll = 2;
                                }
                            }
                        }
                        // longiRoll stays at 2 while pitch is being restored, even with the keys
                        // released.
                        if (!(isKeyUp || isKeyDown || boro[selB].longiRoll == 2)) {
                            boro[selB].longiRoll = 0;
                        }
                        // Shift with up or down levels the pitch once; isKeyShift is consumed
                        // here.
                        if (isKeyShift && (isKeyUp || isKeyDown)) {
                            if (boro[selB].ganma > 0.0) {
                                boro[selB].ganmaV = -0.3490658503988659;
                                boro[selB].isRestoreGanma = true;
                                boro[selB].longiRoll = 2;
                            } else if (boro[selB].ganma < 0.0) {
                                boro[selB].ganmaV = 0.3490658503988659;
                                boro[selB].isRestoreGanma = true;
                                boro[selB].longiRoll = 2;
                            }
                            isKeyShift = false;
                        }
                        // The camera eases toward its targets, moving a quarter of the remaining
                        // angle each frame and snapping once within 0.01 rad. Roll eases toward a
                        // lean into the turn, scaled by speed. For example, betaV 0.349 at vel =
                        // maxVel gives a target of -0.349; a gap of 0.4 closes by 0.1, then by
                        // 0.075, and so on.
                        double ta, pa;
                        if (boro[selB].betaV != 0.0) {
                            ta = -boro[selB].betaV * boro[selB].vel / boro[selB].maxVel;
                        } else {
                            ta = 0.0;
                        }
                        double daa = corrAngle180(ta - Projector.alpha);
                        if (abs(daa) > 0.01) {
                            double paa = corrAngle180(Projector.alpha + daa / 4);
                            pa = paa;
                        } else {
                            pa = ta;
                        }
                        // The roll is stored in prjAlpha and reaches Projector.alpha only when the
                        // next frame's background step begins. Heading and pitch are applied to
                        // Projector straight away.
                        prjAlpha = pa;
                        double bta, pb;
                        bta = boro[selB].beta;
                        double dba = corrAngle180(bta - Projector.beta);
                        if (abs(dba) > 0.01) {
                            // Heading is wrapped with corrAngle360, while roll and pitch use
                            // corrAngle180.
                            double pba = corrAngle360(Projector.beta + dba / 4);
                            pb = pba;
                        } else {
                            pb = bta;
                        }
                        Projector.beta = pb;
                        // The pitch target is 0.2 rad below the horizontal.
                        double tg = -eyeDepression;
                        double pg;
                        double dga = corrAngle180(tg - Projector.ganma);
                        if (abs(dga) > 0.01) {
                            double pga = corrAngle180(Projector.ganma + dga / 4);
                            pg = pga;
                        } else {
                            pg = tg;
                        }
                        Projector.ganma = pg;

                        double si, co, eXN, eYN, eZN;
                        si = Math.sin(boro[selB].beta);
                        co = Math.cos(boro[selB].beta);
                        eXN = eyeRelX * co + eyeRelZ * si + boro[selB].CX;
                        eYN = eyeRelY + boro[selB].CY;
                        // The eye target is never below ground level (y = 0).
                        if (eYN < 0.0) {
                            eYN = 0.0;
                        }
                        eZN = -eyeRelX * si + eyeRelZ * co + boro[selB].CZ;
                        // Each eye coordinate moves a quarter of the way to its target per frame
                        // and is clamped so that it never overshoots. Going from 0 toward 100, it
                        // reads 25, then 43.75, then 57.8.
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
                        // setScrn must run after the eye moves so that this frame's projections
                        // use the new eye position.
                        Projector.setScrn();
                        // ステージ外への移動制限
                        if (boro[selB].CX < WLimit) {
                            boro[selB].CX = WLimit;
                        } else if (boro[selB].CX > ELimit) {
                            boro[selB].CX = ELimit;
                        }
                        // Only the selected boro is clamped to the stage limits here.
                        if (boro[selB].CZ < NLimit) {
                            boro[selB].CZ = NLimit;
                        } else if (boro[selB].CZ > SLimit) {
                            boro[selB].CZ = SLimit;
                        }
                        // A boro turns south when it crosses the inner ground's north edge with
                        // all gates passed (nowBP == gates). Its per-gate flags are cleared for
                        // the return leg.
                        if (boro[selB].CZ < borogrndZ[0]) {
                            if (nowBP[selB] == gates) {
                                // 北側に着いたら、南方向(折り返し)へ
                                if (boroDir[selB] == 0) {
                                    boroDir[selB] = 1;
                                    lblBP0[selB].setText("▼");
                                    arrow.CZ = gate[gates-1].CZ;
                                    arrow.beta = 4.71238898038469;
                                    arrow.vtxPos();
                                    sigBox[0].scol = 0xFF2222;
                                    sigBox[1].scol = 0x22FF22;
                                    redGate = gates-1;
                                    for (int i = 0; i < 20; i++) {
                                        gate[redGate].col[i] = 0xFFFF;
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
                                // It finishes on crossing the south edge while heading south with
                                // nowBP 0. It then faces north again, and the flags are cleared.
                                if (boroDir[selB] == 1) {
                                    boroDir[selB] = 0;
                                    lblBP0[selB].setText("▲");
                                    arrow.CZ = gate[0].CZ;
                                    arrow.beta = Math.PI / 2;
                                    arrow.vtxPos();
                                    sigBox[0].scol = 0x22FF22;
                                    sigBox[1].scol = 0xFF2222;
                                    redGate = 0;
                                    for (int i = 0; i < 20; i++) {
                                        gate[redGate].col[i] = 0xFFFF;
                                    }

                                    // Before the race starts (status 0 or 1), reaching the south
                                    // end only turns the boro around without marking it finished.
                                    if (gameStatus > 1) {
                                        isBoroGoal[selB] = true; // ゴール選手とする
                                    }

                                    for (int i = 0; i < gates; i++) {
                                        isCleared[selB][i] = false;
                                        strCleared[selB][i] = "";
                                    }

                                    // The race moves to state 3 only when the selected boro
                                    // finishes. Other boros that finish earlier just get a result
                                    // row.
                                    if (gameStatus == 2) {
                                        if (isBGM) {
                                            MidiEngine.stop();
                                        }
                                        lblSValue.setText(Integer.toString(score[selB]));
                                        int rNo = 0;
                                        gameStatus = 3; // ゴール
                                        cooldown = 0;
                                        isWinner = true;
                                        endTime = System.currentTimeMillis();
                                        // Times are kept in hundredths of a second: 83456 ms
                                        // becomes 8345, shown as 83″45.
                                        timeRecord[selB] = (int)(endTime - begunTime) / 10;
                                        int prevSec = timeRecord[selB] % 100;
                                        if (prevSec < 10) {
                                            strTimeRecord[selB] = Integer.toString(timeRecord[selB] / 100) + "″0" + Integer.toString(prevSec);
                                        } else {
                                            strTimeRecord[selB] = Integer.toString(timeRecord[selB] / 100) + "″" + Integer.toString(prevSec);
                                        }
                                        timeCount = endTime;
                                        rNo = 0;
                                        ranking[rankCount] = rNo;
                                        boroRank[selB] = rankCount;
                                        lblBTValue[selB].setText(strTimeRecord[selB]);
                                        // Result rows sit 12 pixels apart below rankDY.
                                        lblBTValue[selB].setLocation(rankDX + 16, rankDY + rankCount * 12);
                                        lblRankNo[rankCount].setVisible(true);
                                        lblBTValue[selB].setVisible(true);
                                        rankCount++;
                                        // These c_ values feed the previous-record labels built at
                                        // the top of run().
                                        c_score = score[selB];
                                        c_time = timeRecord[selB];
                                        c_rank = boroRank[selB];
                                        c_gboros = boros;
                                        setCookie();
                                        boro[selB].vel = 0.0;
                                    }
                                }
                            }
                        }
                        // The other boros follow the same turn and finish rules, but without
                        // moving the arrow, the signals or the highlight.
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
                                            if (gameStatus > 1) {
                                                isBoroGoal[i] = true; // ゴール選手とする
                                            }
                                            boroDir[i] = 0;
                                            lblBP0[i].setText("▲");
                                            for (int j = 0; j < gates; j++) {
                                                isCleared[i][j] = false;
                                                strCleared[i][j] = "";
                                            }
                                            if (gameStatus > 1) {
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
                        int[][] explPos = new int[boros][3];
                        // The minimap draws 1 unit as 0.05 pixel, with each marker shifted 3
                        // pixels up and left; CX 1000 is 50 pixels right of mapCX.
                        for (int i = 0; i < boros; i++) {
                            bCX = boro[i].CX;
                            bCY = boro[i].CY;
                            bCZ = boro[i].CZ;

                            // ミニマップ表示のための処理
                            lblBP[i].setLocation((int)(mapCX + bCX * 0.05 - 3), (int)(mapCY + bCZ * 0.05 - 3));

                            // Legs animate only while vel is nonzero. Starting from a stop, the
                            // left leg advances by legDAngle and the right moves back by 4 ×
                            // legDAngle until they are about π apart. After that they are locked
                            // exactly π apart and step together.
                            if (boro[i].vel != 0.0) {
                                // 脚、腕のアニメーション
                                if (isBoroMoving[i]) {
                                    boro[i].legLAngle = corrAngle360(boro[i].legLAngle + boro[i].legDAngle);
                                    boro[i].legRAngle = corrAngle360(boro[i].legRAngle + boro[i].legDAngle);
                                } else {
                                    // Spreading phase: the right leg runs backward at four times
                                    // the step until the legs are opposite.
                                    boro[i].legLAngle = corrAngle360(boro[i].legLAngle + boro[i].legDAngle);
                                    boro[i].legRAngle = corrAngle360(boro[i].legRAngle - 4 * boro[i].legDAngle);
                                    // The margin 4|legDAngle| is the largest relative step per
                                    // frame, so the lock triggers before the legs pass half a turn
                                    // apart.
                                    if (abs(corrAngle180(boro[i].legLAngle - boro[i].legRAngle)) > Math.PI - 4 * abs(boro[i].legDAngle)) {
                                        isBoroMoving[i] = true;
                                        boro[i].legRAngle = corrAngle360(boro[i].legLAngle + Math.PI);
                                    }
                                }

                                // 足音
                                if (boroStatus[i] == 0) {
                                    // Footsteps happen only on the ground. Each flag is consumed
                                    // when handled, and the left foot is checked first, so only
                                    // one foot is handled per frame. Sounds play only within 1000
                                    // units of the selected boro.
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
                                        // The dust puff follows the foot that just landed: element
                                        // 2 for the left, 3 for the right.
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
                                // The arms swing opposite the legs: arm 0 follows the right leg
                                // and arm 1 the left.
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
                                // Elements 8 and 9 are offset only forward: a negative sine is
                                // clamped to 0.
                                if (sl < 0.0) {
                                    sl = 0.0;
                                }
                                boro[i].mdlX[8] = Boro.iniMdlX[8] + boro[i].legULength * sl;
                                if (sr < 0.0) {
                                    sr = 0.0;
                                }
                                boro[i].mdlX[9] = Boro.iniMdlX[9] + boro[i].legULength * sr;
                                if (boro[i].transRoll == 0) {
                                    // Walking sway applies only when no key-driven roll is active
                                    // and the boro is on the ground. It is proportional to how far
                                    // arm 0 is lifted.
                                    if (boroStatus[i] < 2) {
                                        // 地上にいるときの歩行による体の横の傾き
                                        boro[i].alpha = boro[i].inclineTrans * (Boro.iniMdlY[0] - boro[i].mdlY[0]) / boro[i].legLength;
                                    }
                                }
                            } else { // vel == 0
                                // At rest both leg angles are 0, so the pose below equals the
                                // walking pose at angle 0.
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
                                // An automatic turn ends when the remaining difference is smaller
                                // than one betaV step. The heading can therefore stop up to one
                                // step short of finishBeta.
                                if (abs(corrAngle180(boro[i].beta - finishBeta[i]))
                                    < abs(boro[i].betaV)) {
                                    isContiBeta[i] = false;
                                    boro[i].betaV = 0.0;
                                }
                            }

                            // 進み方の指定 (selB 以外)
                            if (i != selB) {
                                // Each boro other than the selected one steers itself toward its
                                // next gate, or is steered to a stop and turned south once it has
                                // finished. Its next gate is gate[nowBP] when heading north and
                                // gate[nowBP - 1] when heading south.
                                if (!isBoroGoal[i]) {
                                    if (boro[i].vel == 0.0) {
                                        boro[i].modeChange();
                                    }
                                    // Only grounded boros are steered. Inside the gate area they
                                    // aim at their gates; on the outer ground they head back in;
                                    // beyond it they run at full speed.
                                    if (boroStatus[i] < 2) { // 地上のものは進む方向を変える
                                        if (boroground.contains(bCX, bCZ)) { // ゲートがあるエリア内
                                            // Heading convention: travel is (cos beta, -sin beta)
                                            // in x/z, so beta 0 is east, π/2 is north (decreasing
                                            // z), π is west and 3π/2 is south.
                                            if (boroDir[i] == 0) { // 北上中のボロ
                                                if (nowBP[i] < gates) {
                                                    // A northbound boro that is already north of its
                                                    // next gate, or still south of the gate behind it,
                                                    // turns sideways to go round. It turns to west (π)
                                                    // if its heading is in the western half (π/2..3π/2),
                                                    // and to east (0) otherwise.
                                                    if (boro[i].CZ < gate[nowBP[i]].CZ) {
                                                        if (boro[i].beta > Math.PI / 2 && boro[i].beta < 4.71238898038469) {
                                                            finishBeta[i] = Math.PI;
                                                        } else {
                                                            finishBeta[i] = 0.0;
                                                        }
                                                        // betaV spreads each automatic turn over 5 steps,
                                                        // and isContiBeta keeps it going after the keys are
                                                        // released.
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                    } else if (nowBP[i] > 0 && boro[i].CZ > gate[nowBP[i]-1].CZ) {
                                                        if (boro[i].beta > Math.PI / 2 && boro[i].beta < 4.71238898038469) {
                                                            finishBeta[i] = Math.PI;
                                                        } else {
                                                            finishBeta[i] = 0.0;
                                                        }
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                    } else { // 正しい方向に向いているかチェック
                                                        // A boro facing any southward heading (beta above π)
                                                        // turns back to north first; a jump is tried only
                                                        // when it is not pitching (longiRoll 0).
                                                        if (boro[i].beta > Math.PI) {
                                                            isContiBeta[i] = true;
                                                            finishBeta[i] = Math.PI / 2;
                                                            boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        } else if (boro[i].longiRoll == 0) {
                                                            // ジャンプする
                                                            double lpLen = distanceLP(new double[]{1.0, 0.0, 0.0}, gate[nowBP[i]].faceCenter[7], bCX, gate[nowBP[i]].height, bCZ);
                                                            // lpLen is the distance from the boro to the line
                                                            // along x through the gate's face 7 at gate height.
                                                            // a0 and a1 are the directions toward the gate's end
                                                            // faces 6 and 8, and the jump is tried only when the
                                                            // heading lies between them.
                                                            double a0, a1;
                                                            a0 = aCos(gate[nowBP[i]].faceCenter[6][0], 0.0, gate[nowBP[i]].faceCenter[6][2], bCX, 0.0, bCZ);
                                                            a1 = aCos(gate[nowBP[i]].faceCenter[8][0], 0.0, gate[nowBP[i]].faceCenter[8][2], bCX, 0.0, bCZ);
                                                            if (boro[i].beta > a1 && boro[i].beta < a0) {
                                                                double l1 = lpLen/Math.sin(boro[i].beta);
                                                                double h = gate[nowBP[i]].height + intRand(40);
                                                                // VY0 = sqrt(2 · 19.6 · h), so with this per-tick
                                                                // gravity the apex is h units up. h is the gate
                                                                // height plus a random extra from intRand(40). For a
                                                                // gate height of 100 with no extra, VY0 ≈ 62.6.
                                                                boro[i].VY0 = Math.sqrt(39.2 * h);
                                                                // t is the horizontal speed needed to cover l1
                                                                // during the flight. The jump is made only when t is
                                                                // below the current vel; otherwise the boro keeps
                                                                // walking and this check runs again next frame.
                                                                double t = l1*19.6/boro[i].VY0+boro[i].VY0*Math.sin(boro[i].ganma);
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
                                                                finishBeta[i] = Math.PI / 2;
                                                                isContiBeta[i] = true;    // 進む方向を変えている途中
                                                                boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else { // 南下中のボロ
                                                if (nowBP[i] > 0) {
                                                    Gate gt = gate[nowBP[i] - 1];
                                                    if (boro[i].CZ > gt.CZ) {
                                                        if (boro[i].beta > Math.PI / 2 && boro[i].beta < 4.71238898038469) {
                                                            finishBeta[i] = Math.PI;
                                                        } else {
                                                            finishBeta[i] = 0.0;
                                                        }
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                    } else if (nowBP[i] < gates && boro[i].CZ < gate[nowBP[i]].CZ) {
                                                        if (boro[i].beta > Math.PI / 2 && boro[i].beta < 4.71238898038469) {
                                                            finishBeta[i] = Math.PI;
                                                        } else {
                                                            finishBeta[i] = 0.0;
                                                        }
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                    } else { // 正しい方向に向いているかチェック
                                                        if (boro[i].beta < Math.PI) {
                                                            finishBeta[i] = 4.71238898038469;
                                                            boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                            isContiBeta[i] = true;    // 進む方向を変えている途中
                                                        } else if (boro[i].longiRoll == 0) {
                                                            // ジャンプする
                                                            double lpLen = distanceLP(new double[]{1.0, 0.0, 0.0}, gt.faceCenter[7], bCX, gt.height, bCZ);
                                                            double a0, a1;
                                                            a0 = aCos(gt.faceCenter[6][0], 0.0, gt.faceCenter[6][2], bCX, 0.0, bCZ);
                                                            a1 = aCos(gt.faceCenter[8][0], 0.0, gt.faceCenter[8][2], bCX, 0.0, bCZ);
                                                            if (boro[i].beta > a0 && boro[i].beta < a1) {
                                                                // When moving south, sin(beta) is negative (beta
                                                                // lies in π..2π), so the sign is flipped to keep l1
                                                                // positive. The bounds a0 and a1 also swap order for
                                                                // this direction.
                                                                double l1=-lpLen/Math.sin(boro[i].beta);
                                                                double h = gt.height + intRand(40);
                                                                boro[i].VY0 = Math.sqrt(39.2 * h);
                                                                double t = l1*19.6/boro[i].VY0+boro[i].VY0*Math.sin(boro[i].ganma);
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
                                                                finishBeta[i] = 4.71238898038469;
                                                                isContiBeta[i] = true;    // 進む方向を変えている途中
                                                                boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (extground.contains(bCX, bCZ)) {
                                            // ゲートのあるエリアの外側では、エリア内へ戻る
                                            double aE = 0.0, aW = 0.0;
                                            // On the outer ground the target is the inner ground's
                                            // west or east edge, on the same side of x = 0 as the
                                            // boro. Its z is up to 399 units past the next gate on
                                            // the side the boro comes from.
                                            if (boroDir[i] == 0) { //北上中のボロ
                                                if (nowBP[i] < gates) {
                                                    double tmpX, tmpZ;
                                                    if (bCX < 0.0) {
                                                        tmpX = borogrndX[0];
                                                    } else {
                                                        tmpX = borogrndX[1];
                                                    }
                                                    tmpZ = gate[nowBP[i]].CZ + intRand(400);
                                                    // No turn is set when the boro already stands on the
                                                    // target point, where there is no direction to aim.
                                                    if (tmpX != bCX || tmpZ != bCZ) {
                                                        finishBeta[i] = aCos(tmpX, 0.0, tmpZ, bCX, 0.0, bCZ);
                                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                                    }
                                                } else { // ゴール間近
                                                    // With every gate passed, the target is the centre
                                                    // of the outer ground's north edge. On the way back
                                                    // (nowBP 0) it is the south edge.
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
                                            double aE = 0.0, aW = 0.0;
                                            // Beyond the outer ground the boro is set to full
                                            // speed and aimed at the outer edge, level with its
                                            // next gate.
                                            if (boroDir[i] == 0) { //北上中のボロ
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
                                        // Avoidance applies within 100 units of the selected boro.
                                        // A boro on exactly the same spot just changes mode.
                                        if (distancePP(bCX - selCX, 0.0, bCZ - selCZ) < 100) { // 選択中の選手に近づいたら
                                            if (bCX == selCX && bCZ == selCZ) { // 同じ位置
                                                boro[i].modeChange();
                                            } else if (abs(corrAngle180(aCos(bCX, 0.0, bCZ, selCX, 0.0, selCZ) - boro[selB].beta)) < 1.0471975511965976 && (boro[i].longiRoll == 0)) {
                                                // ぶつかりそうなら飛び上がるか避ける
                                                if (rand.nextDouble() < 0.01) {
                                                    // A boro in front of the selected one, within 60° of
                                                    // its heading, jumps with a chance of 1% per frame.
                                                    // The height is 20 to 180, so VY0 ranges from about
                                                    // 28 to 84.
                                                    boro[i].VY0 = Math.sqrt(39.2 * (rand.nextDouble() * 160.0 + 20.0));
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
                                                    // Otherwise, if its heading is within 90° of the
                                                    // selected boro's, it runs ahead at full speed. If
                                                    // not, it turns by ±0.2 per step toward the selected
                                                    // boro's heading.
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
                                    // A finished boro brakes by 20% per frame only after passing
                                    // extgrndZ[2]. It turns to face south whenever its heading is
                                    // more than 45° from 3π/2.
                                    if (boro[i].CZ > extgrndZ[2]) {
                                        if (boro[i].vel != 0) {
                                            boro[i].vel = 0.8 * boro[i].vel;
                                            if (abs(boro[i].vel) < 4.0) { // 停止
                                                boro[i].vel = 0.0;
                                            }
                                            boro[i].velChanged();
                                        }
                                    }
                                    if (boro[i].beta < 3.9269908169872414 || boro[i].beta > 5.497787143782138) {
                                        isContiBeta[i] = true;    // 進む方向を変えている途中
                                        finishBeta[i] = 4.71238898038469;
                                        boro[i].betaV = corrAngle180(finishBeta[i] - boro[i].beta) / 5;
                                    }
                                }
                            }
                            double v = 0;
                            if (boro[i].vel > 0.0) {
                                v = 2.0;
                            } else if (boro[i].vel < 0.0) {
                                v = -2.0;
                            }
                            double[] sAllowV = new double[3], aAllowV = new double[3];
                            double coB, siB;
                            int interval = 1;
                            coB = Math.cos(boro[i].beta);
                            siB = -Math.sin(boro[i].beta);
                            // Status 0 is grounded and 2 is flying; any other status moves nothing
                            // this frame.
                            switch (boroStatus[i]) {
                            case 0: // (0:接地中)
                                boro[i].VX = boro[i].vel * coB;
                                boro[i].VY = 0.0;
                                boro[i].VZ = boro[i].vel * siB;
                                // 1回の移動量を小さく分割する
                                if (abs(boro[i].vel) > abs(v)) {
                                    // Ground motion is cut into sub-steps of at most 2 units.
                                    // sAllowV is the velocity per sub-step and interval is the
                                    // number of sub-steps. For vel 9, v is 2 and interval is
                                    // (int)(9 / 2) = 4, giving four steps of 2. A negative vel
                                    // uses v = -2, so vel / v is still positive.
                                    sAllowV[0] = v * coB;
                                    sAllowV[1] = 0.0;
                                    sAllowV[2] = v * siB;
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
                                // The turn and roll rates are shared over the same sub-steps, so
                                // rotation and translation advance together.
                                aAllowV[0] = boro[i].alphaV / interval;
                                aAllowV[1] = boro[i].betaV / interval;
                                aAllowV[2] = boro[i].ganmaV / interval;
                                // Each sub-step may rotate by at most 4 / 60 rad (about 3.8°) in
                                // combined alpha, beta and ganma. Linear and angular steps are
                                // halved together and interval is doubled, so the totals per frame
                                // stay the same. For example, betaV 0.349 with interval 1 gives
                                // 20.9 / 60; after three halvings it gives 2.6 / 60, with interval
                                // 8.
                                while (distancePP(aAllowV[0] * 60, aAllowV[1] * 60, aAllowV[2] * 60) > 4.0) {
                                    sAllowV[0] /= 2.0;
                                    sAllowV[1] /= 2.0;
                                    sAllowV[2] /= 2.0;
                                    aAllowV[0] /= 2.0;
                                    aAllowV[1] /= 2.0;
                                    aAllowV[2] /= 2.0;
                                    interval *= 2;
                                }

                                // moveBoro returns the explosion position, with -1 in element 0
                                // when there is none; this is tested further down. elemPos must
                                // follow it so that lowestY reflects the new pose.
                                explPos[i] = moveBoro(i, interval, sAllowV, aAllowV);
                                boro[i].elemPos();
                                // Any nonzero lowestY shifts the body vertically so that its
                                // lowest element sits on y = 0, whether it had sunk below the
                                // ground or floated above it.
                                if (boro[i].lowestY != 0) {
                                    boro[i].CY -= boro[i].lowestY;
                                }

                                // Collision with a gate footprint counts only inside its
                                // half-width HW. The boro is pushed 1 unit at a time along z, away
                                // from the gate centre, until it is outside.
                                for (int j = 0; j < gates; j++) {
                                    if (plgGateBoro[j].contains(boro[i].CX, boro[i].CZ)) {
                                        if (boro[i].CX > -gate[j].HW && boro[i].CX < gate[j].HW) {
                                            // ゲートの外へ押し戻す
                                            double rvx = (boro[i].CZ - gate[j].CZ) / abs(boro[i].CZ - gate[j].CZ);
                                            while (plgGateBoro[j].contains(boro[i].CX, boro[i].CZ)) {
                                                boro[i].CZ += rvx;
                                            }
                                            // Speed is halved and set to 0 when below 4; this test
                                            // is on vel itself, so any backward speed becomes 0. A
                                            // boro that is not selected also changes mode.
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
                                // On the first tick of a jump the take-off velocity is built from
                                // the body's tilt. |VY0| is added along the heading in proportion
                                // to -sin(ganma) (pitch), and sideways, along heading - 90°, in
                                // proportion to sin(alpha) (roll). These parts are added on top of
                                // the current horizontal VX and VZ.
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
                                // Vertical speed falls by 19.6 per tick of jumpTime. When it
                                // changes sign between ticks, jumpTime is moved to VY0 / 19.6 and
                                // VY is set to 0, so the apex is always passed at exactly zero
                                // speed. With VY0 62.6, tick 3 gives 3.8 and tick 4 would give
                                // -15.8, so jumpTime becomes about 3.19.
                                boro[i].VY = boro[i].VY0 - 19.6 * (boro[i].jumpTime);
                                if (preVY * boro[i].VY < 0.0) {
                                    // 頂点を越える瞬間は鉛直速度を 0 とする
                                    boro[i].jumpTime = boro[i].VY0 / 19.6;
                                    boro[i].VY = 0.0;
                                }
                                boro[i].jumpTime++;

                                // Flight is cut into sub-steps of length 2 along the 3D velocity.
                                // For vDist 30 that is 15 steps of 2. When the velocity is 0,
                                // interval keeps its initial value of 1.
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
                                // Landing happens when the lowest element reaches y ≤ 0. The body
                                // is lifted back onto the ground, and the landing sound plays only
                                // when falling faster than 50 within 1000 units.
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
                                    // After landing, roll and pitch return to level unless keys
                                    // are driving them.
                                    if (boro[i].transRoll == 0) {
                                        if (boro[i].alpha > 0.0) {
                                            boro[i].alphaV = -0.3490658503988659;
                                            boro[i].isRestoreAlpha = true;
                                            boro[i].transRoll = 2;
                                        } else if (boro[i].alpha < 0.0) {
                                            boro[i].alphaV = 0.3490658503988659;
                                            boro[i].isRestoreAlpha = true;
                                            boro[i].transRoll = 2;
                                        }
                                    }
                                    if (boro[i].longiRoll == 0) {
                                        if (boro[i].ganma > 0.0) {
                                            boro[i].ganmaV = -0.3490658503988659;
                                            boro[i].isRestoreGanma = true;
                                            boro[i].longiRoll = 2;
                                        } else if (boro[i].ganma < 0.0) {
                                            boro[i].ganmaV = 0.3490658503988659;
                                            boro[i].isRestoreGanma = true;
                                            boro[i].longiRoll = 2;
                                        }
                                    }

                                    // 着地の煙。粒の大きさは、着地時の速度が速いほど大きくする
                                    isDust[i] = true;
                                    // Six dust particles are used: particle 0 sits at the landing
                                    // point, and particles 1 to 5 sit 10 units away at 60° steps
                                    // from a random angle within ±45° of the heading.
                                    isDustInc[i] = true;
                                    dustBlur[i] = 1.0;
                                    dustCX[i][0] = dustIniX[i] = boro[i].elem[boro[i].lowestE].CX;
                                    dustCY[i][0] = dustIniY[i] = 0.0;
                                    dustCZ[i][0] = dustIniZ[i] = boro[i].elem[boro[i].lowestE].CZ;
                                    for (int j = 0; j < 6; j++) {
                                        dustSize[i][j] = (int)(boro[i].VY * 0.2);
                                        if (dustSize[i][j] < 10) {
                                            dustSize[i][j] = 10;
                                        }
                                        if (j > 0) {
                                            double randGanma = boro[i].beta + rand.nextDouble() * Math.PI / 2 - Math.PI / 4;
                                            double α = 1.0471975511965976;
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
                            // The particle count rises to 6, falls back to 1 and repeats, so the
                            // puff pulses. dustBlur decays by 0.8 per frame and the effect ends
                            // after 11 frames (0.8^11 ≈ 0.086).
                            if (isDust[i]) {
                                if (isDustInc[i]) {
                                    if (dustCount[i] < 6) {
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
                                for (int j = 0; j < dusts[i]; j++) {
                                    int dIndex = dustStartIndex[i] + j;
                                    objVisible[dIndex] = PRJ.displayPos(dustCX[i][j], dustCY[i][j], dustCZ[i][j]);
                                    if (objVisible[dIndex]) {
                                        objDistance[dIndex] = PRJ.distance;
                                        dustPPR[i][j] = PRJ.ppr;
                                        // 発生時以外はぶわっとさせる
                                        if (j > 0) {
                                            // The particle size is an int, so the 20% growth
                                            // truncates: 10, 12, 14, 16, 19 and so on.
                                            dustSize[i][j] *= 1.2;
                                        }
                                        dustR[i][j] = (int)(dustSize[i][j] * dustPPR[i][j]);
                                        // A particle whose radius rounds to 0 on screen is hidden.
                                        if (dustR[i][j] == 0) {
                                            objVisible[dIndex] = false;
                                        }
                                    }
                                }
                                // Unused dust slots are hidden so that they do not draw from data
                                // left over from earlier frames.
                                for (int j = dusts[i]; j < 6; j++) {
                                    objVisible[dustStartIndex[i] + j] = false;
                                }
                            } else {
                                for (int j = 0; j < 6; j++) {
                                    objVisible[dustStartIndex[i] + j] = false;
                                }
                            }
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
                        // initStage runs every frame during the countdown, holding the boros at
                        // the start.
                        if (gameStatus == 1) {
                            initStage();
                        }
                    }

                    if (isDispShip) {
                        moveShip();
                    }
                    double zeroY, zeroMax;
                    double X0, Y0, Z0, gX, gZ;
                    // The grid is drawn only near the ground point seen at screen row zeroMax.
                    // That row is halfway between the horizon and the bottom edge, or the top edge
                    // when reverse is set, clamped to the stage.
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
                    // (X0, Y0, Z0) is that row's point on the screen plane. The line from the eye
                    // through it meets y = 0 at parameter Y0 / (Y0 - eyeY), which gives gX and gZ.
                    X0 = Projector.onscreenX0 + Projector.axisY_l * zeroMax;
                    Y0 = Projector.onscreenY0 + Projector.axisY_m * zeroMax;
                    Z0 = Projector.onscreenZ0 + Projector.axisY_n * zeroMax;

                    // 視線と地面との交点
                    gX = Y0 * (Projector.eyeX - X0) / (Y0 - Projector.eyeY) + X0;
                    gZ = Y0 * (Projector.eyeZ - Z0) / (Y0 - Projector.eyeY) + Z0;

                    // bX and bY hold the start and end points of a ground line, as x in element 0
                    // and z in element 2.
                    int[] bX = new int[3], bY = new int[3];
                    for (int ibnd = ibnd0; ibnd < ibnd1; ibnd++) { // 交点付近のます目の線の表示(外枠は赤)
                        int iX0 = ibnd * 400;
                        // Each line within 1600 units of that point is drawn as a chord of a
                        // 1600-radius circle, of half-length sqrt(1600² - d²): d 960 gives 1280.
                        // It is clamped to the limits; the outermost lines are red and the others
                        // grey.
                        if (distanceLP(new double[]{1.0, 0.0, 0.0}, new double[]{WLimit, 0.0, iX0}, gX, 0.0, gZ) < 1600) {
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

                    // Polygon y values hold ground z. Edge 1 is drawn green, the closing edge red
                    // and the rest white.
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
                        // The start arch is shown while the selected boro heads north, and the
                        // goal arch while it heads south.
                        if (boroDir[selB] == 0) {
                            for (int i = 0; i < 5; i++) {
                                for (int j = 0; j < startF.Fs[i]; j++) {
                                    paintFace(startF.faces[i][j], startF.col, boroBCol, PRJ.ppr * 2, 0x78);
                                }
                            }
                        } else {
                            for (int i = 0; i < 5; i++) {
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
                    // Each face is kept only if it projects in front of the eye, is not tiny
                    // (PRJ.ppr below 0.01 hides it except in bird's-eye view), and faces the eye,
                    // with a negative dot product of eye-to-face and normal. PRJ.ppr * 2 becomes
                    // its paint scale.
                    double[][][] elemDepth = new double[boros][10][];
                    boolean[][] elemIsPainted = new boolean[boros][10];
                    for (int i = 0; i < boros; i++) {
                        boro[i].elemPos();
                        for (int j = 0; j < 10; j++) {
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
                                            // An element casts a shadow only if at least one of
                                            // its faces passed every test.
                                            elemIsPainted[i][j] = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    double[][] legLDepth = new double[boros][9], legRDepth = new double[boros][9];
                    for (int i = 0; i < boros; i++) {
                        for (int j = 0; j < 9; j++) {
                            Face lLegF = boro[i].legLFaces[j];
                            int lIndex = legLStartIndex + i * 9 + j;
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
                            int rIndex = legRStartIndex + i * 9 + j;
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

                    double[][] gateDepth = new double[gates][20];
                    boolean gateIsPainted[] = new boolean[gates];
                    for (int i = 0; i < gates; i++) {
                        for (int j = 0; j < 20; j++) {
                            Face gateF = gate[i].faces[j];
                            double[] gFC = gate[i].faceCenter[j];
                            int gIndex = gateStartIndex + i * 20 + j;
                            objVisible[gIndex] = PRJ.displayPos(gFC[0], gFC[1], gFC[2]);
                            if (objVisible[gIndex]) {
                                if (!isBirdsEye && PRJ.ppr < 0.01) {
                                    objVisible[gIndex] = false;
                                } else {
                                    // A gate or signal box casts a shadow as soon as any face is
                                    // in view and not tiny, even if that face turns away.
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

                    double[][] signalDepth = new double[2][6];
                    boolean[] signalIsPainted = new boolean[2];
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 6; j++) {
                            Face signalBoxF = sigBox[i].boxFaces[j];
                            double[] sBFC = sigBox[i].faceCenter[j];
                            int sIndex = signalStartIndex + i * 6 + j;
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

                    // The ship has 188 faces. Faces from 186 on are painted at scale 1 with last
                    // argument 0.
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

                    // A cloud puff is drawn only if its projected radius is above 1 pixel and its
                    // centre lies on the stage; its depth scale is at least 0.1.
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
                    // A fresh array each frame, so no ground marks carry over from the previous
                    // frame. Shadows are painted before the sorted objects, so the objects cover
                    // them.
                    isPaintedOnGrnd = new boolean[stageW * stageH];
                    if (!isEyeUnderGrnd) { // 地面より上から見ているとき、影を描く
                        if (isDispShip && shipIsPainted) {
                            paintFace_s(ship.faces, 188);
                        }
                        for (int i = 0; i < gates; i++) {
                            if (gateIsPainted[i]) {
                                paintFace_s(gate[i].faces, 20);
                            }
                        }
                        for (int i = 0; i < boros; i++) {
                            for (int j = 0; j < 10; j++) {
                                // Elements 6 and 7 cast no shadow. Legs always do, whatever their
                                // visibility.
                                if (j != 6 && j != 7) {
                                    if (elemIsPainted[i][j]) {
                                        paintFace_s(boro[i].elem[j].faces, boro[i].elem[j].Fs);
                                    }
                                }
                            }
                            paintFace_s(boro[i].legLFaces, 9);
                            paintFace_s(boro[i].legRFaces, 9);
                        }
                        for (int i = 0; i < 2; i++) {
                            if (signalIsPainted[i]) {
                                paintFace_s(sigBox[i].boxFaces, 6);
                            }
                        }
                    }

                    for (int i = 0; i < objs; i++) {
                        oDepth[i] = new ObjDepth(objDisp[i], objDistance[i], objVisible[i]);
                    }
                    // Drawing follows this sorted order. The loop below stops at the first entry
                    // whose distance is 0, so entries with distance 0 must sort after all others.
                    // visible is still checked for each entry because objDistance keeps its last
                    // value when an object becomes hidden.
                    Arrays.sort(oDepth, new ObjDepthComparator());

                    // 距離 0 のオブジェクトに達したら描画を終える
                    for (int i = 0; i < objs && oDepth[i].distance != 0.0; i++) {
                        if (oDepth[i].visible) {
                            int objNo = oDepth[i].objNo;
                            // The branches test objNo against the start indices in ascending
                            // order: boro elements, left legs, right legs, gates, signal boxes,
                            // ship, dust, explosions and clouds. Each range must start where the
                            // previous one ends.
                            if (objNo < legLStartIndex) {
                                int x = belongToBoro[objNo], y = belongToElem[objNo],
                                    z = objNo - elemStartIndex[x][y];
                                // For elements 6 and 7, the face whose number equals intRand(2) +
                                // 5 is painted with 0 instead of 0x78.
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
                                // Leg indices are grouped 9 per boro: x is the face and y the
                                // boro.
                                int x = (objNo - legLStartIndex) % 9, y = (objNo - legLStartIndex) / 9;
                                paintFace(boro[y].legLFaces[x],
                                          bodyCol[y],
                                          boroBCol,
                                          legLDepth[y][x],
                                          0x78);
                            } else if (objNo < gateStartIndex) {
                                int x = (objNo - legRStartIndex) % 9, y = (objNo - legRStartIndex) / 9;
                                paintFace(boro[y].legRFaces[x],
                                          bodyCol[y],
                                          boroBCol,
                                          legRDepth[y][x],
                                          0x78);
                            } else if (objNo < signalStartIndex) {
                                int x = (objNo - gateStartIndex) % 20, y = (objNo - gateStartIndex) / 20;
                                paintFace(gate[y].faces[x],
                                          gate[y].col[x],
                                          boroBCol,
                                          gateDepth[y][x],
                                          0x78);
                            } else if (objNo < shipStartIndex) {
                                int x = (objNo - signalStartIndex) / 6;
                                int y = (objNo - signalStartIndex) % 6;
                                paintFace(sigBox[x].boxFaces[y],
                                          sigBox[x].bcol[y],
                                          boroBCol,
                                          PRJ.ppr * 2,
                                          0x78);
                                // The lamp face is painted over box face 2.
                                if (y == 2) {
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
                                              0x88AAFF,
                                              shipDepth[x],
                                              0x78);
                                } else {
                                    paintFace(sFaic,
                                              ship.col[x],
                                              0x88AAFF,
                                              1,
                                              0);
                                }
                                // 船尾両翼も描く
                                if (x == 76) {
                                    // Face 76 also draws the right stern wing and face 85 the
                                    // left, with 8 faces each.
                                    ship.sbrVtxPos();
                                    for (int k = 0; k < 8; k++) {
                                        ship.sbrFaces[k].setFaceNormal();
                                        paintFace(ship.sbrFaces[k],
                                                  ship.sbCol[k],
                                                  0x88AAFF,
                                                  shipDepth[x],
                                                  0x78);
                                    }
                                    // The continue skips the check for face 85.
                                    continue;
                                }
                                if (x == 85) {
                                    ship.sblVtxPos();
                                    for (int k = 0; k < 8; k++) {
                                        ship.sblFaces[k].setFaceNormal();
                                        paintFace(ship.sblFaces[k],
                                                  ship.sbCol[k],
                                                  0x88AAFF,
                                                  shipDepth[x],
                                                  0x78);
                                    }
                                }
                            } else if (objNo < explStartIndex[0]) {
                                // There are 6 dust slots and 1 explosion slot per boro. Cloud
                                // puffs find their cloud through cloudElemBelongTo.
                                int x = (objNo - dustStartIndex[0]) / 6;
                                int y = (objNo - dustStartIndex[0]) % 6;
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
                        // State 0 slides the sprite down to gbIniY and the strips left to giCX, 8
                        // pixels per frame, once runIntro is above 1.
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
                            drawInfo(pixGInfo0, gi0X, gi0Y, 67, 12);
                            if (gi1X > giCX) {
                                gi1X -= 8;
                            } else if (gi1X < giCX) {
                                gi1X = giCX;
                            }
                            drawInfo(pixGInfo1, gi1X, gi1Y, 107, 13);
                            if (giSX > giCX) {
                                giSX -= 8;
                            } else if (giSX < giCX) {
                                giSX = giCX;
                            }
                            drawInfo(pixStart, giSX, giSY, 80, 23);
                        }
                        break;
                    case 1: // スタート準備中
                        // State 1 moves everything away: the sprite up to -37 and each strip right
                        // to stageW plus its width.
                        if (boy > -37) {
                            boy -= 16;
                        } else if (boy < -37) {
                            boy = -37;
                        }
                        drawObj(pixGameBoroX[36], pixGameBoroY[36], pixGameBoroCol[36], stageW / 2, boy, 1);
                        if (gi0X < stageW + 67) {
                            gi0X += 8;
                        } else if (gi0X > stageW + 67) {
                            gi0X = stageW + 67;
                        }
                        drawInfo(pixGInfo0, gi0X, gi0Y, 67, 12);
                        if (gi1X < stageW + 107) {
                            gi1X += 8;
                        } else if (gi1X > stageW + 107) {
                            gi1X = stageW + 107;
                        }
                        drawInfo(pixGInfo1, gi1X, gi1Y, 107, 13);
                        if (giSX < stageW + 80) {
                            giSX += 8;
                        } else if (giSX > stageW + 80) {
                            giSX = stageW + 80;
                        }
                        drawInfo(pixStart, giSX, giSY, 80, 23);
                        // The count drops once per second. At 0 the race starts (state 2): scores
                        // are zeroed and timing begins.
                        if (System.currentTimeMillis() - startTimeCount > 1000) {
                            startTimeCount = System.currentTimeMillis();
                            startCountDown--;
                            if (startCountDown < 0) {
                                startCountDown = 0;
                            }
                            if (startCountDown == 0) {
                                gameStatus = 2;
                                for (int i = 0; i < boros; i++) {
                                    score[i] = 0;
                                }
                                int rNo = 0;
                                int dispTime = 0;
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
                        // startCountDown indexes pixGo, so it must stay within 0..3.
                        if (pixGo[startCountDown] != null) {
                            drawInfo(pixGo[startCountDown],
                                     stageW / 2,
                                     stageH - goH[startCountDown],
                                     goW[startCountDown],
                                     goH[startCountDown]);
                        }
                        break;
                    case 3:
                        // The results (state 4) follow 5 seconds after the goal. cooldown counts
                        // frames since the goal, and the finish sound plays on the second frame.
                        if (System.currentTimeMillis() - endTime > 5000) {
                            if (isBGM) {
                                MidiEngine.play(0);
                            }
                            gameStatus = 4; // 順位発表
                        }

                        if (cooldown == 1) {
                            if (isSound) {
                                race_finish.play();
                            }
                        }

                        cooldown++;
                        requestFocusInWindow();
                        break;
                    case 4:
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
                        drawInfo(pixGInfo0, gi0X, gi0Y, 67, 12);
                        if (gi1X > giCX) {
                            gi1X -= 8;
                        } else if (gi1X < giCX) {
                            gi1X = giCX;
                        }
                        drawInfo(pixGInfo1, gi1X, gi1Y, 107, 13);
                        if (giSX > giCX) {
                            giSX -= 8;
                        } else if (giSX < giCX) {
                            giSX = giCX;
                        }
                        drawInfo(pixStart, giSX, giSY, 80, 23);
                        break;
                    default:
                        break;
                    }

                    // The start button's hit area is 80 × 23 pixels, centred on (giSX, giSY).
                    startLeft = giSX - 40;
                    startTop = giSY - 11;
                    int[] startX = { startLeft,
                                     startLeft + 80,
                                     startLeft + 80,
                                     startLeft };
                    int[] startY = { startTop,
                                     startTop,
                                     startTop + 23,
                                     startTop + 23 };
                    polyBtnStart = new Polygon(startX, startY, 4);
                } else {  // isAppRunning == false
                    System.arraycopy(pixBack, 0, pixAll, 0, pixAll.length);
                    if (isIntro1_0) {
                        // prog rises 2 per frame to 256 (128 frames) and scales the sprite by prog
                        // / 256.
                        prog += 2;
                        if (prog > 256) {
                            prog = 256;
                        }
                        // The spin slows from 8 frames per tick to 1. The frame index goes back to
                        // 0 past 71, so 70 + 8 gives 0.
                        boroFrame += (int)(8.0 - 7.0 * prog / 256.0);
                        if (boroFrame > 71) {
                            boroFrame = 0;
                        }
                        // The intro ends at full size once the upright frame 36 is reached.
                        if (prog == 256) {
                            if (boroFrame == 36) {
                                isIntro1_0 = false;
                            }
                        }
                    } else {
                        int jj = 0;
                        // The strips slide right at 16, 15 and 14 pixels per frame, and the sprite
                        // rises only after gi0X passes mid-stage. jj counts the items that are at
                        // their end positions this frame.
                        if (gi0X > stageW / 2) {
                            boy -= 16;
                            if (boy < -37) {
                                boy = -37;
                                jj++;
                            }
                        }
                        gi0X += 16;
                        if (gi0X > stageW + 67) {
                            gi0X = stageW + 67;
                            jj++;
                        }
                        gi1X += 15;
                        if (gi1X > stageW + 107) {
                            gi1X = stageW + 107;
                            jj++;
                        }
                        giSX += 14;
                        if (giSX > stageW + 80) {
                            giSX = stageW + 80;
                            jj++;
                        }
                        drawInfo(pixGInfo0, gi0X, gi0Y, 67, 12);
                        drawInfo(pixGInfo1, gi1X, gi1Y, 107, 13);
                        drawInfo(pixStart, giSX, giSY, 80, 23);

                        // In this phase the button area uses giCX, not the moving giSX.
                        startLeft = giCX - 40;
                        startTop = giSY - 11;
                        int[] startX2 = {startLeft,
                                         startLeft + 80,
                                         startLeft + 80,
                                         startLeft};
                        int[] startY2 = {startTop,
                                         startTop,
                                         startTop + 23,
                                         startTop + 23};
                        polyBtnStart = new Polygon(startX2, startY2, 4);

                        // When all four are in place, the game starts with the eye 1000 up and
                        // pitched 0.4.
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
                // newPixels must come after all drawing into pixAll for this frame.
                source.newPixels();

                // The result text is drawn over the frame and centred with the font metrics, with
                // its second line one font height below.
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
                // This clears the area inside the 1-pixel border drawn at setup.
                gDate.clearRect(1, 1, 58, 22);
                gDate.drawString(df0.format(date), 0, 12);
                gDate.drawString(df1.format(date), 10, 22);

                nowMSec = System.currentTimeMillis();
                // Elapsed time is shown in whole seconds.
                if (isMeasureTime) {
                    long time = (nowMSec - begunTime) / 1000;
                    lblTValue.setText(Long.toString(time));
                }
            }

            // Sleep and repaint run even while resizing, so the loop never spins without pausing.
            sleepThread();
            repaint();
        } // while thread=currentThread()
    }
}
