import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Random;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseListener,
		KeyListener, ActionListener, ItemListener, AdjustmentListener,
		ComponentListener {
	private Polygon polyScrn;    // 画面
	private int[] pixAll;        // 画面ピクセル
	private final double rayL = 1 / Math.sqrt(3);  // 光線係数 小文字l
	private final double rayM = -1 / Math.sqrt(3); // 光線係数 m
	private final double rayN = -1 / Math.sqrt(3); // 光線係数 n
	private AirShip ship = new AirShip(); // 空中艦
	private double shipTX, shipTZ;	// 空中艦目標XZ座標
	private double shipBetaV;	// 空中艦β変速率
	private double shipVel;		// 空中艦対地速度
	private double properShipVel;	// 空中艦適正速度
	private boolean isShipGo;	// 空中艦の進行方向フラグ
	private int shipStatus;		// 空中艦状態
    private int shipTurnDir;	// 空中艦旋回方向
    double shipTurnedAngle;		// 空中艦の旋回した角度
    private boolean [] isPaintedOnGrnd;// 地上に描画されたかどうかの判定フラグ

	private Thread m_th = null;
	private int stageW, stageH; // ステージサイズ
	private int gcx, gcy;		// ステージ中点
	private int m_wait = 24;    // タイマー間隔

	private long m_lastTime;
	private static final Random rand = new Random();
	// 投影の為のクラスのインスタンスを生成
	private final Projector PRJ = new Projector();

	/** 空中艦位置計算 */
	private void moveShip() {
		// Speed moves toward the target speed by 1 per frame, so a change from 24 to 100 takes 76
		// frames.
		if (shipVel > properShipVel) shipVel--;
		else if (shipVel < properShipVel) shipVel++;
		ship.beta = corrAngle360(ship.beta + shipBetaV);
		ship.CX += shipVel * Math.cos(ship.beta);
		ship.CZ += -shipVel * Math.sin(ship.beta);
		ship.vtxPos();
		// States: 0 flies to the target and climbs; 1 passes over it and descends; 2 flies one
		// full circle; 3 climbs and turns toward the next target.
		switch (shipStatus) {
		case 0:
			{
			double l = distancePP(shipTX-ship.CX, 0, shipTZ-ship.CZ);
			// Within 520 units of the target the ship slows to 24 and holds its heading until it
			// is 2000 units past.
			if (l < 520) {
				shipStatus = 1;
				properShipVel = 24;
				shipBetaV = 0;
			} else {
				double nb = corrAngle360(aCos(shipTX-ship.CX, l, shipTZ-ship.CZ));
				nb = nb - ship.beta;
				nb = corrAngle180(nb);
				// 方向修正
				if (abs(nb) > 0.17453292519943295) {
					shipBetaV = nb / 10;
				} else if (abs(nb) < 0.017453292519943295) {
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
				// The circle turns toward the side the target lies on, so the ship swings back
				// over it.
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
			// The turn is complete once the summed absolute heading change exceeds one full
			// circle; the target then alternates between z = 10000 and z = -10000.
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
			// Angular rate = speed / 2000 gives a circle of radius 2000; at speed 40 that is 0.02
			// rad per frame, about 314 frames per circle.
			shipBetaV = shipTurnDir * shipVel / 2000;
			break;
		case 3:
			if (ship.CY < 2000) {
				ship.CY += 4;
			}
			{
			double l = distancePP(shipTX-ship.CX, 0, shipTZ -ship.CZ);
			double nb = aCos(shipTX-ship.CX, l, shipTZ -ship.CZ);
			nb = corrAngle180(nb - ship.beta);
			// The ship turns at the circling rate until the target is within ±10 degrees, then
			// state 0 takes over at speed 100.
			if (nb > 0.17453292519943295) {
				shipBetaV = shipVel / 2000;
			} else if (nb < -0.17453292519943295) {
				shipBetaV = -shipVel / 2000;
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
		// Distance from point (x, y, z) to the plane through point n with normal (nx, ny, nz);
		// dividing by the normal's length means the normal need not be a unit vector, but a zero
		// normal yields NaN.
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
	    // t is the parameter of the foot of the perpendicular from the point onto origin + t*vec;
	    // a zero-length vec divides by zero and the result is NaN.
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
	    // Same projection as above with the origin passed as separate coordinates; here t is
	    // written as vec·(p - origin), which is the same value.
	    double t = (vec[0] * (x - x0) + vec[1] * (y - y0) + vec[2] * (z - z0)) /
	        (vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
	    return distancePP(x - (t * vec[0] + x0), y - (t * vec[1] + y0), z - (t * vec[2] + z0));
	}

	/** 距離計算 */
	double distancePP(int x, int y, int z) {
		// Squares are computed in int, so each component must stay below 46341 in magnitude or the
		// sum overflows before the square root.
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
		// Only one full turn is added or removed, so the input must lie within -3π..3π to land in
		// -π..π.
		if (rad > Math.PI) return rad - Math.PI * 2;
		if (rad < -Math.PI) return rad + Math.PI * 2;
		return rad;
	}
	private double corrAngle360(double rad) {
		// Only one full turn is added or removed, so the input must lie within -2π..4π to land in
		// 0..2π.
		if (rad > Math.PI * 2) return rad - Math.PI * 2;
		if (rad < 0) return rad + Math.PI * 2;
		return rad;
	}

	/** Java座標系における、方向角をラジアンで求める。 */
	private double aCos(double x, double d, double z) {
		// d is the length of the XZ offset and must not be 0, or acos gets NaN; positive z maps to
		// the upper half, 2π - acos, so the result covers 0..2π.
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
		// The result is in 0..num-1; num must be non-zero, or % throws ArithmeticException.
		int r = rand.nextInt()%num;
		return r<0 ? -r : r;
	}

	/** 各種待機処理 */
	private final synchronized void sleepThread() {
		Thread.yield();
		// Sleeps only the rest of the m_wait interval since the last wake-up, and at least 1 ms,
		// so each frame takes about 24 ms when drawing is fast enough.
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
		// Calls paint directly without clearing first.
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
		// Returns null if loading was interrupted or aborted, so callers must check for null.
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
			// Rows past the bottom end the whole loop, so the offsets must be in ascending row
			// order.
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
				// A pixel value of 0 is treated as transparent, so pure black with zero alpha is
				// never drawn.
				if ((rgb = img[x + my]) == 0) continue;
				int px = cx - w / 2 + x;
				if (px >= stageW) break;// ループ抜ける
				if (px < 0) continue;
				pixAll[px + py] = rgb;
			}
		}
	}

	private void paintExpl(int ecx, int ecy, int ewh) {
		final double delta = 0.17453292519943295;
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
			// 36 rays at 10-degree steps; along each ray red is raised by 2*(ewh - n), so with ewh
			// = 50 it rises by 100 at the centre and by 2 at the tip.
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
						// With the centre off screen, a ray stops once it gets farther from the
						// screen centre than the explosion centre is; off-screen points in between
						// are skipped.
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
			// If any vertex cannot be projected, the whole face is skipped.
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
						// Each ground pixel is darkened at most once, so overlapping shadows do
						// not stack; the flags must be cleared elsewhere before each frame.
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
				// The polygon colour scaled by Ld is added to the existing pixel scaled by 1 - Ld,
				// and each channel is clipped at 255.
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
	}
}
