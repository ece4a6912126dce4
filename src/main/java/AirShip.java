/**
 * The airship: a hull round the model X axis (the nose is +X, the right side +Z), a gondola
 * hanging under it and two stern wings. vtxPos turns the model about Y by beta and adds the
 * centre, so the nose points along (cos beta, 0, -sin beta).
 */
public class AirShip {
	/******************************  Y(up)
	 *                |
	 *                |_______ X(nose)
	 *               /
	 *            Z /(right)
	**********/
	private static final int SECTORS = 31;		// 胴の周方向の分割数
	// 胴の輪: 尾端と先端は点、その間に 5 つの輪
	private static final double[] ringX = {-300, -285, -230, -120, 60, 210, 300};
	private static final double[] ringR = {0, 25, 60, 95, 100, 70, 0};
	// Sector 0 starts 19 sectors before the bottom, so face 76 (row 2, sector 14) lies low on the
	// right side of the stern and face 85 (row 2, sector 23) its mirror on the left.
	private static final double startAngle = Math.PI - 19 * 2 * Math.PI / SECTORS;
	private static final int Fs = 188;
	private static final int sbFs = 8;

	public double CX, CY, CZ;	// 中心
	public double beta;			// 進行方向

	private double[] mdlX, mdlY, mdlZ;
	private Vertex[] vertices;
	public Face[] faces;
	public int[] col;

	// 船尾両翼 (右: +Z, 左: -Z)
	private double[] sbMdlX, sbMdlY, sbMdlZ;
	private Vertex[] sbrVertices, sblVertices;
	public Face[] sbrFaces, sblFaces;
	public int[] sbCol;

	public AirShip() {
		//*--- 胴: 尾端点, 輪 1..5 (SECTORS 点ずつ), 先端点, ゴンドラ 8 点 ---*/
		int rings = ringX.length - 2;
		int nose = 1 + rings * SECTORS;
		int gondola = nose + 1;
		int vs = gondola + 8;
		mdlX = new double[vs]; mdlY = new double[vs]; mdlZ = new double[vs];
		mdlX[0] = ringX[0];
		mdlX[nose] = ringX[rings + 1];
		for (int i = 0; i < rings; i++) {
			for (int k = 0; k < SECTORS; k++) {
				double angle = startAngle + k * 2 * Math.PI / SECTORS;
				int v = 1 + i * SECTORS + k;
				mdlX[v] = ringX[i + 1];
				mdlY[v] = ringR[i + 1] * Math.cos(angle);
				mdlZ[v] = ringR[i + 1] * Math.sin(angle);
			}
		}
		// ゴンドラの両側面 (右 z = 20, 左 z = -20)
		for (int i = 0; i < 8; i++) {
			mdlX[gondola + i] = (i % 4 == 0 || i % 4 == 3) ? 60 : -60;
			mdlY[gondola + i] = (i % 4 < 2) ? -90 : -135;
			mdlZ[gondola + i] = (i < 4) ? 20 : -20;
		}
		vertices = new Vertex[vs];
		for (int i = 0; i < vs; i++) vertices[i] = new Vertex();

		faces = new Face[Fs];
		col = new int[Fs];
		for (int k = 0; k < SECTORS; k++) {
			int k1 = (k + 1) % SECTORS;
			// 尾端の三角形, 輪の間の四角形, 先端の三角形
			faces[k] = new Face(vertices[0], vertices[1 + k], vertices[1 + k1]);
			for (int i = 0; i < rings - 1; i++) {
				int a = 1 + i * SECTORS, b = a + SECTORS;
				faces[(i + 1) * SECTORS + k] = new Face(vertices[a + k], vertices[b + k], vertices[b + k1], vertices[a + k1]);
			}
			int a = 1 + (rings - 1) * SECTORS;
			faces[rings * SECTORS + k] = new Face(vertices[a + k], vertices[nose], vertices[a + k1]);
		}
		faces[Fs - 2] = new Face(vertices[gondola], vertices[gondola + 3], vertices[gondola + 2], vertices[gondola + 1]);
		faces[Fs - 1] = new Face(vertices[gondola + 4], vertices[gondola + 5], vertices[gondola + 6], vertices[gondola + 7]);
		for (int i = 0; i < Fs - 2; i++) col[i] = 0xDDDDCC;
		col[Fs - 2] = col[Fs - 1] = 0x886644;

		//*--- 船尾翼: 水平の板 (厚さ 6) と翼端の垂直板 ---*/
		sbMdlX = new double[] {-200, -290, -280, -240, -200, -290, -280, -240, -235, -285, -285, -235};
		sbMdlY = new double[] {3, 3, 3, 3, -3, -3, -3, -3, 40, 40, -40, -40};
		sbMdlZ = new double[] {40, 40, 150, 150, 40, 40, 150, 150, 150, 150, 150, 150};
		sbrVertices = new Vertex[sbMdlX.length];
		sblVertices = new Vertex[sbMdlX.length];
		for (int i = 0; i < sbMdlX.length; i++) {
			sbrVertices[i] = new Vertex();
			sblVertices[i] = new Vertex();
		}
		// 上, 下, 前縁, 後縁, 翼端, 付け根, 垂直板の内側と外側
		int[][] sbIdx = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 4, 7, 3}, {1, 2, 6, 5},
				{3, 7, 6, 2}, {0, 1, 5, 4}, {8, 9, 10, 11}, {8, 11, 10, 9}};
		sbrFaces = new Face[sbFs];
		sblFaces = new Face[sbFs];
		sbCol = new int[sbFs];
		for (int i = 0; i < sbFs; i++) {
			int[] f = sbIdx[i];
			sbrFaces[i] = new Face(sbrVertices[f[0]], sbrVertices[f[1]], sbrVertices[f[2]], sbrVertices[f[3]]);
			// 左翼は鏡像なので頂点の順を逆にする
			sblFaces[i] = new Face(sblVertices[f[3]], sblVertices[f[2]], sblVertices[f[1]], sblVertices[f[0]]);
			sbCol[i] = 0xCC4444;
		}
		vtxPos();
	}

	/**
	 * Places the hull and the gondola and takes their normals.
	 */
	public void vtxPos() {
		place(mdlX, mdlY, mdlZ, 1, vertices);
		for (int i = 0; i < Fs; i++) faces[i].setFaceNormal();
	}

	public void sbrVtxPos() {
		place(sbMdlX, sbMdlY, sbMdlZ, 1, sbrVertices);
	}

	public void sblVtxPos() {
		place(sbMdlX, sbMdlY, sbMdlZ, -1, sblVertices);
	}

	// rotates the model about the Y axis by beta (z mirrored by zSign) and moves it to the centre
	private void place(double[] mx, double[] my, double[] mz, int zSign, Vertex[] v) {
		double sinb = Math.sin(beta);
		double cosb = Math.cos(beta);
		for (int i = 0; i < v.length; i++) {
			v[i].rx = mx[i] * cosb + zSign * mz[i] * sinb + CX;
			v[i].ry = my[i] + CY;
			v[i].rz = -mx[i] * sinb + zSign * mz[i] * cosb + CZ;
		}
	}
}
