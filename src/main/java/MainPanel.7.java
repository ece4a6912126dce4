import java.awt.Polygon;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

/* 表示パネルクラス */
public class MainPanel extends JPanel implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener {
	private Polygon polyScrn;             // スクリーン領域 Path

	/**
	 * Pixels are stored row by row, stageW per row, so (x, y) is index y * stageW + x; each int
	 * holds 0xRRGGBB and the top byte is written as zero.
	 */
	private int[] pixAll;                 // 全体ピクセルのRGB値の配列
	private final Projector PRJ = new Projector(); // 投影・投影点データ計算クラス

	private double eyeDepression = 0.2;   // 目線の上からの俯き傾き
	private int[][] dustR;                // 微小片の半径
	private double[] dustBlur;            // 微小片のぼかし量
	private double[][] dustCX;                                                               // 微小片のX座標
	private double[][] dustCY;                                                               // 微小片のY座標
	private double[][] dustCZ;                                                               // 微小片のZ座標
	private int[][] cloudCol;             // 雲の色
	private int[][] cloudSX;              // 雲のスクリーンX座標
	private int[][] cloudSY;              // 雲のスクリーンY座標
	private int[][] cloudSR;              // 雲のスクリーンXY半径

	private int stageW, stageH;           // 自パネルのサイズ（横・縦）
	private int gcx, gcy;                 // 自パネルの中心座標X/Y

	/* Colorオブジェクト生成を行わず指定の線描画を行う */
	private void drawLine(int[] point1, int[] point2, int color) {
		if (Projector.eyeY <= 0.) return;
		// Each endpoint gets its own Projector because displayPos leaves its result in dcx, dcy
		// and ppr. Sharing PRJ would let the second call overwrite the first point.
		Projector prj1 = new Projector();
		Projector prj2 = new Projector();
		boolean anyHit1 = prj1.displayPos(point1[0], point1[1], point1[2]);
		boolean anyHit2 = prj2.displayPos(point2[0], point2[1], point2[2]);
		double[] point1d = new double[]{(double)point1[0], (double)point1[1], (double)point1[2]};
		double[] point2d = new double[]{(double)point2[0], (double)point2[1], (double)point2[2]};
		double[] point3d = new double[3];
		// The axis with the largest absolute difference becomes the stepping axis, and on a tie
		// the lower axis wins. For (0,0,0) to (100,50,0) it is X, with stdPoint3d = 100.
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
		// Returning on equal points also keeps the divisions by stdPoint3d below from dividing by
		// zero.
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
		// An endpoint that cannot be projected moves 32 units at a time toward the other end, and
		// the other two coordinates follow the line. In the example above the first step gives
		// (32,16,0). If it passes the other end, nothing is drawn.
		while (!anyHit1) {
			point1d[stdAxis] += stdPixIncrement;
			if (stdPixIncrement * (point1d[stdAxis] - point2d[stdAxis]) > 0.) return;
			point1d[std3DCoor1] = (point1d[stdAxis] - point1[stdAxis]) / stdPoint3d * point3d[std3DCoor1] + point1[std3DCoor1];
			point1d[std3DCoor2] = (point1d[stdAxis] - point1[stdAxis]) / stdPoint3d * point3d[std3DCoor2] + point1[std3DCoor2];
			anyHit1 = prj1.displayPos(point1d[0], point1d[1], point1d[2]);
		}
		while (!anyHit2) {
			point2d[stdAxis] -= stdPixIncrement;
			// The crossing test uses the already moved point1d, so the two ends never pass each
			// other.
			if (stdPixIncrement * (point1d[stdAxis] - point2d[stdAxis]) > 0.) return;
			point2d[std3DCoor1] = (point2d[stdAxis] - point2[stdAxis]) / stdPoint3d * point3d[std3DCoor1] + point2[std3DCoor1];
			point2d[std3DCoor2] = (point2d[stdAxis] - point2[stdAxis]) / stdPoint3d * point3d[std3DCoor2] + point2[std3DCoor2];
			anyHit2 = prj2.displayPos(point2d[0], point2d[1], point2d[2]);
		}

		// 投映処理できない画面位置であるなら処理しない
		if(prj1.dcx == prj2.dcx && prj1.dcy == prj2.dcy) return;                             //同じ点を描画できない
		if(prj1.dcx == prj2.dcx && (prj1.dcx < -gcx || prj1.dcx >= stageW -gcx)) return;     //両端のX座標が同じでスクリーン範囲外
		if(prj1.dcy == prj2.dcy && (prj1.dcy < -gcy || prj1.dcy >= stageH -gcy)) return;     //両端のY座標が同じでスクリーン範囲外

		// dcx and dcy are relative to the panel center.
		int p1x = prj1.dcx + gcx;  //スクリーン座標に戻してから使う
		int p1y = prj1.dcy + gcy;
		int p2x = prj2.dcx + gcx;
		int p2y = prj2.dcy + gcy;

		// The ppr of each end is the brightness there, and it is interpolated linearly along the
		// line.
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
		// These are inclusive pixel counts, so lx = 2 and rx = 5 give xd = 4.
		int xd = rx - lx + 1;
		int yd = ry - ly + 1;
		try {     //不正な座標が与えられることがあり得る
		// Equal extents take the vertical branch. Neither slope divides by zero: xd > yd needs p1x
		// != p2x, and xd <= yd with p1y == p2y would mean both ends coincide, which has already
		// returned.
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
				// With a positive slope, y grows with x, so a y above the panel is not yet reached
				// and a y below it is already past. A negative slope reverses this.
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

				// Each channel is clamped to 255 here, while bright is only clamped from below.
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

		// r must be at least 1, since pRes[0] is read below. The weight falls linearly from max at
		// the center to max/r at the edge: r = 4 and pow = 2 give 1, .75, .5, .25.
		double[] pRes = new double[r];
		double[] tRes = new double[r];
		// Capping at 1 keeps tRes from going negative.
		double max = pow < 1. ? pow : 1.;
		for(int i = 0; i < r; i++) {
			pRes[i] = (double)(r - i) / r * max;  //中心からのピクセルオーバーレイ率
			tRes[i] = 1. - pRes[i];               //その単位に対するオーバーレイ残り率（transparent）
		}
		// Unlike the rings, the center is not checked against polyScrn, so xs and ys must lie on
		// the panel.
		int body = ys * stageW + xs;     //中心点
		int cStoreR = (int)(cRed * pRes[0] + (pixAll[body] >> 16 & 0xff) * tRes[0]);
		int cStoreG = (int) (cGreen * pRes[0] + (pixAll[body] >> 8 & 0xff) * tRes[0]);
		int cStoreB = (int) (cBlue * pRes[0] + (pixAll[body] & 0xff) * tRes[0]);
		pixAll[body] = (cStoreR > 255 ? 255 : cStoreR) << 16 | (cStoreG > 255 ? 255 : cStoreG) << 8 | (cStoreB > 255 ? 255 : cStoreB);

		// Ring i has 8i pixels. Each side covers 2i of them with offsets -i+1 to i, so every
		// corner is drawn exactly once; for i = 1 that is 8 pixels.
		for(int i = 1; i < r; i++) {  //中心から半径iの正方形の周を順に描く
			for(int m = 0; m < 2*i; m++) {
				int w;
				// By symmetry w indexes pRes and tRes for all four sides, so it must stay below r.
				// The intRand term varies the cutoff per pixel.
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
		// Each table has ten entries indexed by mc, so mc must be 0 to 9.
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
			// blur scales the center weight, and the edge gets blur / r.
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
			// The upward streak starts at ys - 1, so the center row is not redrawn.
			int yc = yp;
			double db = blur;
			double bright;
			double b0;

			while(db > 0.01) {
				if(--yc < 0)break;
				if((double)(db = -(ys - yc) * dcv + blur) < 0.)break;

				// This is the slope across the row: the weight is db at xs and reaches 0 at xs -
				// r, giving a triangle 2r pixels wide.
				bright = db / r;

				/*伸ばす行の反復 */
				for(xf = xs - r; xf < xs + r; xf++) {
					if(xf < 0)break;
					if(xf > (stageW-1))break;

					//色の計算
					if(xf < xs) {
						b0 = (xf - xs)*bright + db;
					} else {
						b0 = -(xf - xs)*bright + db;
					}
					// pRes[0] and tRes[0] are reused as scratch space because the disc is already
					// drawn.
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
				// The sine makes the downward streak shorter the less the eye looks down. With
				// blur = 1, r = 2 and eyeDepression = 0.2, dcr is about 2.52, so only the row at
				// ys is drawn.
				double dcr = blur / (r * Math.sin(eyeDepression));
				// Starting at yp - 1 makes the first row ys itself, drawn at full blur.
				yc = yp - 1;
				double da = blur;   //一回目の実行のため
				while(da > .01) {
					if(++yc > stageH - 1)break;
					if((double)(da = -(yc - ys) * dcr + blur) < 0.)break;

					bright = da / r;

					/*伸ばす行の反復 */
					for(xf = xs - r; xf < xs + r; xf++) {
						if(xf < 0)break;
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
}
