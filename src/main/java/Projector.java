/**
 * The camera and the perspective projection behind every 3D draw. The camera state is static and
 * shared; each instance holds the result of its last displayPos.
 *
 * World axes: X east, Y up (the ground is y = 0), Z south. A heading beta of 0 looks along +X and
 * pi/2 along -Z; a positive ganma looks up; alpha rolls the screen. The screen plane lies eyeLen
 * world units in front of the eye, one unit to a pixel.
 */
class Projector {
	public static double eyeX, eyeY, eyeZ;		// 視点
	public static int eyeLen;						// 視点からスクリーンまでの距離
	public static double alpha, beta, ganma;		// ロール、方位、仰角
	public static boolean reverse;					// 画面が上下逆さま
	public static double onscreenX0, onscreenY0, onscreenZ0;	// スクリーン中心のワールド座標
	public static double axisY_l, axisY_m, axisY_n;				// スクリーン下向き (ロール前)

	private static double axisX_l, axisX_n;						// スクリーン右向き (水平)
	private static double axisZ_l, axisZ_m, axisZ_n;			// 視線方向
	private static double sinAlpha, cosAlpha = 1;

	public int dcx, dcy;		// ステージ中心からのピクセル位置
	public double ppr;			// その点での 1 単位あたりのピクセル数
	public int distance;		// 視点からの距離

	/**
	 * Rebuilds the camera basis from the eye, eyeLen and the three angles.
	 */
	public static void setScrn() {
		double sb = Math.sin(beta), cb = Math.cos(beta);
		double sg = Math.sin(ganma), cg = Math.cos(ganma);
		axisZ_l = cb * cg;
		axisZ_m = sg;
		axisZ_n = -sb * cg;
		axisX_l = sb;
		axisX_n = cb;
		axisY_l = cb * sg;
		axisY_m = -cg;
		axisY_n = -sb * sg;
		onscreenX0 = eyeX + eyeLen * axisZ_l;
		onscreenY0 = eyeY + eyeLen * axisZ_m;
		onscreenZ0 = eyeZ + eyeLen * axisZ_n;
		sinAlpha = Math.sin(alpha);
		cosAlpha = Math.cos(alpha);
		// The rolled screen's up direction rises by cos(alpha) * cos(ganma).
		reverse = cosAlpha * cg < 0;
	}

	/**
	 * Projects a world point. Returns false, leaving the fields as they were, when the point is
	 * not in front of the eye.
	 */
	public boolean displayPos(double x, double y, double z) {
		double dx = x - eyeX, dy = y - eyeY, dz = z - eyeZ;
		double depth = dx * axisZ_l + dy * axisZ_m + dz * axisZ_n;
		if (depth <= 0) {
			return false;
		}
		ppr = eyeLen / depth;
		double sx = (dx * axisX_l + dz * axisX_n) * ppr;
		double sy = (dx * axisY_l + dy * axisY_m + dz * axisY_n) * ppr;
		dcx = (int) Math.rint(cosAlpha * sx + sinAlpha * sy);
		dcy = (int) Math.rint(-sinAlpha * sx + cosAlpha * sy);
		distance = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz));
		return true;
	}
}
