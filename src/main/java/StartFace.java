// タイトルの顔を設計

public class StartFace {
	// モデルを複数用意する。大きさ、回転角、位置がそれぞれ異なるが、結局は移動と変形であるのであとから変形できるようにする。

	public final int Ms = 5;
	/**
	 * Fs[i] is the number of faces in model i; the constructor sets 1, 1, 2, 2 and 1 for the five
	 * models.
	 */
	public int[] Fs = new int[Ms];
	/**
	 * vertexCounts[i][j] is the vertex count of face j of model i; every loop uses it as the
	 * bound, so it must equal the length of the matching mdlX and mdlZ rows.
	 */
	private int[][] vertexCounts = new int[Ms][];

	/**
	 * Model-local coordinates indexed [model][face][vertex]; they are never changed after
	 * construction, and vtxPos derives the placed positions from them.
	 */
	private int[][][] mdlX = new int[Ms][][];
	private int[][][] mdlY = new int[Ms][][];
	private int[][][] mdlZ = new int[Ms][][];

	public Face[][] faces = new Face[Ms][];

	// モデルの配置と姿勢を列挙する
	public int CX;
	public int CY;
	public int CZ;
	/**
	 * One x, y, z triple per face, taken from the face after its normal is set.
	 */
	public double[][][] faceCenter = new double[Ms][][]; // 各面の中心座標

	public int col;

	private double alpha;
	private double beta;
	private double ganma;

	/**
	 * The constructor stores the placement first, then fills the fixed outlines, sizes the arrays
	 * from Fs and vertexCounts, builds each Face, and places the vertices with vtxPos; normals and
	 * centres are computed only after vtxPos has written the placed positions.
	 */
	public StartFace(double Scale, int x, int y, int z,
			double alpha, double beta, double ganma, int col) {

		CX = x;
		CY = y;
		CZ = z;

		this.alpha = alpha;
		this.beta = beta;
		this.ganma = ganma;

		this.col = col;

		// Model 0 is a 28-vertex outline; only X and Z are filled here, and its Y row comes from
		// the allocation loop below, so the shape lies flat in the x-z plane.
		Fs[0] = 1;
		vertexCounts[0] = new int[Fs[0]];
		vertexCounts[0][0] = 28;
		mdlX[0] = new int[1][28];
		mdlX[0][0][0] = 9;
		mdlX[0][0][1] = 9;
		mdlX[0][0][2] = 14;
		mdlX[0][0][3] = 15;
		mdlX[0][0][4] = 13;
		mdlX[0][0][5] = 9;
		mdlX[0][0][6] = 3;
		mdlX[0][0][7] = -5;
		mdlX[0][0][8] = -15;
		mdlX[0][0][9] = -19;
		mdlX[0][0][10] = -21;
		mdlX[0][0][11] = -21;
		mdlX[0][0][12] = -18;
		mdlX[0][0][13] = -14;
		mdlX[0][0][14] = -6;
		mdlX[0][0][15] = -6;
		mdlX[0][0][16] = -13;
		mdlX[0][0][17] = -14;
		mdlX[0][0][18] = -13;
		mdlX[0][0][19] = -7;
		mdlX[0][0][20] = 0;
		mdlX[0][0][21] = 6;
		mdlX[0][0][22] = 14;
		mdlX[0][0][23] = 19;
		mdlX[0][0][24] = 21;
		mdlX[0][0][25] = 21;
		mdlX[0][0][26] = 19;
		mdlX[0][0][27] = 15;
		// mdlY[0] みるだけなのでZ平面にする
		mdlZ[0] = new int[1][28];
		mdlZ[0][0][0] = -41;
		mdlZ[0][0][1] = -50;
		mdlZ[0][0][2] = -50;
		mdlZ[0][0][3] = -52;
		mdlZ[0][0][4] = -54;
		mdlZ[0][0][5] = -54;
		mdlZ[0][0][6] = -46;
		mdlZ[0][0][7] = -40;
		mdlZ[0][0][8] = -40;
		mdlZ[0][0][9] = -43;
		mdlZ[0][0][10] = -48;
		mdlZ[0][0][11] = -55;
		mdlZ[0][0][12] = -61;
		mdlZ[0][0][13] = -63;
		mdlZ[0][0][14] = -63;
		mdlZ[0][0][15] = -54;
		mdlZ[0][0][16] = -54;
		mdlZ[0][0][17] = -52;
		mdlZ[0][0][18] = -49;
		mdlZ[0][0][19] = -49;
		mdlZ[0][0][20] = -59;
		mdlZ[0][0][21] = -63;
		mdlZ[0][0][22] = -63;
		mdlZ[0][0][23] = -61;
		mdlZ[0][0][24] = -56;
		mdlZ[0][0][25] = -48;
		mdlZ[0][0][26] = -43;
		mdlZ[0][0][27] = -41;

		// Model 1 reuses the same eight X values as model 4; only their Z values differ, so the
		// two shapes are the same outline at different heights along z.
		Fs[1] = 1;
		vertexCounts[1] = new int[Fs[1]];
		vertexCounts[1][0] = 8;
		mdlX[1] = new int[1][8];
		mdlX[1][0][0] = 13;
		mdlX[1][0][1] = 13;
		mdlX[1][0][2] = -20;
		mdlX[1][0][3] = -20;
		mdlX[1][0][4] = 13;
		mdlX[1][0][5] = 13;
		mdlX[1][0][6] = 20;
		mdlX[1][0][7] = 20;
		mdlZ[1] = new int[1][8];
		mdlZ[1][0][0] = -15;
		mdlZ[1][0][1] = -22;
		mdlZ[1][0][2] = -22;
		mdlZ[1][0][3] = -31;
		mdlZ[1][0][4] = -31;
		mdlZ[1][0][5] = -37;
		mdlZ[1][0][6] = -37;
		mdlZ[1][0][7] = -15;

		// Model 2 has two faces of different sizes, so the outer arrays are created with new
		// int[2][] and each face row is allocated with its own length.
		Fs[2] = 2;
		vertexCounts[2] = new int[Fs[2]];
		vertexCounts[2][0] = 7;
		mdlX[2] = new int[2][];
		mdlX[2][0] = new int[7];
		mdlX[2][0][0] = -7;
		mdlX[2][0][1] = -7;
		mdlX[2][0][2] = 13;
		mdlX[2][0][3] = -7;
		mdlX[2][0][4] = -7;
		mdlX[2][0][5] = 20;
		mdlX[2][0][6] = 20;
		mdlZ[2] = new int[2][];
		mdlZ[2][0] = new int[7];
		mdlZ[2][0][0] = 10;
		mdlZ[2][0][1] = 1;
		mdlZ[2][0][2] = -1;
		mdlZ[2][0][3] = -3;
		mdlZ[2][0][4] = -12;
		mdlZ[2][0][5] = -9;
		mdlZ[2][0][6] = 6;

		vertexCounts[2][1] = 8;
		mdlX[2][1] = new int[8];
		mdlX[2][1][0] = -20;
		mdlX[2][1][1] = -20;
		mdlX[2][1][2] = -13;
		mdlX[2][1][3] = -13;
		mdlX[2][1][4] = -20;
		mdlX[2][1][5] = -20;
		mdlX[2][1][6] = -7;
		mdlX[2][1][7] = -7;
		mdlZ[2][1] = new int[8];
		mdlZ[2][1][0] = 12;
		mdlZ[2][1][1] = 2;
		mdlZ[2][1][2] = 2;
		mdlZ[2][1][3] = -4;
		mdlZ[2][1][4] = -4;
		mdlZ[2][1][5] = -14;
		mdlZ[2][1][6] = -12;
		mdlZ[2][1][7] = 10;

		// Model 3 also has two faces, with 11 and 12 vertices, allocated the same way as model 2.
		Fs[3] = 2;
		vertexCounts[3] = new int[Fs[3]];

		vertexCounts[3][0] = 11;
		mdlX[3] = new int[2][];
		mdlX[3][0] = new int[11];
		mdlX[3][0][0] = 5;
		mdlX[3][0][1] = 5;
		mdlX[3][0][2] = 9;
		mdlX[3][0][3] = 13;
		mdlX[3][0][4] = 14;
		mdlX[3][0][5] = 5;
		mdlX[3][0][6] = 5;
		mdlX[3][0][7] = 20;
		mdlX[3][0][8] = 20;
		mdlX[3][0][9] = 18;
		mdlX[3][0][10] = 14;
		mdlZ[3] = new int[2][];
		mdlZ[3][0] = new int[11];
		mdlZ[3][0][0] = 37;
		mdlZ[3][0][1] = 27;
		mdlZ[3][0][2] = 28;
		mdlZ[3][0][3] = 27;
		mdlZ[3][0][4] = 24;
		mdlZ[3][0][5] = 24;
		mdlZ[3][0][6] = 15;
		mdlZ[3][0][7] = 15;
		mdlZ[3][0][8] = 31;
		mdlZ[3][0][9] = 35;
		mdlZ[3][0][10] = 37;

		vertexCounts[3][1] = 12;
		mdlX[3][1] = new int[12];
		mdlX[3][1][0] = -20;
		mdlX[3][1][1] = -20;
		mdlX[3][1][2] = -2;
		mdlX[3][1][3] = -1;
		mdlX[3][1][4] = -20;
		mdlX[3][1][5] = -20;
		mdlX[3][1][6] = 5;
		mdlX[3][1][7] = 5;
		mdlX[3][1][8] = 3;
		mdlX[3][1][9] = 1;
		mdlX[3][1][10] = 0;
		mdlX[3][1][11] = -3;
		mdlZ[3][1] = new int[12];
		mdlZ[3][1][0] = 37;
		mdlZ[3][1][1] = 28;
		mdlZ[3][1][2] = 27;
		mdlZ[3][1][3] = 24;
		mdlZ[3][1][4] = 24;
		mdlZ[3][1][5] = 15;
		mdlZ[3][1][6] = 15;
		mdlZ[3][1][7] = 37;
		mdlZ[3][1][8] = 36;
		mdlZ[3][1][9] = 32;
		mdlZ[3][1][10] = 35;
		mdlZ[3][1][11] = 37;

		Fs[4] = 1;
		vertexCounts[4] = new int[Fs[4]];
		vertexCounts[4][0] = 8;
		mdlX[4] = new int[1][8];
		mdlX[4][0][0] = 13;
		mdlX[4][0][1] = 13;
		mdlX[4][0][2] = -20;
		mdlX[4][0][3] = -20;
		mdlX[4][0][4] = 13;
		mdlX[4][0][5] = 13;
		mdlX[4][0][6] = 20;
		mdlX[4][0][7] = 20;
		mdlZ[4] = new int[1][8];
		mdlZ[4][0][0] = 63;
		mdlZ[4][0][1] = 56;
		mdlZ[4][0][2] = 56;
		mdlZ[4][0][3] = 47;
		mdlZ[4][0][4] = 47;
		mdlZ[4][0][5] = 41;
		mdlZ[4][0][6] = 41;
		mdlZ[4][0][7] = 63;

		// メモリの確保
		for (int i = 0; i < Ms; i++) {
			// faceCenter rows start as 3-element arrays but are replaced by the array returned
			// from getFaceCenter.
			faces[i] = new Face[Fs[i]];
			mdlY[i] = new int[Fs[i]][];
			faceCenter[i] = new double[Fs[i]][3];
			for (int j = 0; j < Fs[i]; j++) // j番目の面
			{
				// Each Y row is sized to the face's vertex count and set to 0, giving every vertex
				// a model-local y of zero.
				mdlY[i][j] = new int[vertexCounts[i][j]];
				for (int k = 0; k < vertexCounts[i][j]; k++)
					mdlY[i][j][k] = 0;
			}
		}
		for (int i = 0; i < Ms; i++) // モデルの数
		{
			for (int j = 0; j < Fs[i]; j++) {
				// Each Face is created with its vertex count, and vtxPos indexes its v array from
				// 0 up to that count.
				faces[i][j] = new Face(vertexCounts[i][j]);
			}
		}
		vtxPos();

		// 法線を計算し、その面の位置を計算
		for (int i = 0; i < Ms; i++) {
			for (int j = 0; j < Fs[i]; j++) {
				faces[i][j].setFaceNormal();
				faceCenter[i][j] = faces[i][j].getFaceCenter();
			}
		}
	}

	/**
	 * Rotates each model vertex about the Y axis by beta and adds (CX, CY, CZ), writing the result
	 * to rx, ry, rz on the face's vertex. For example, with beta = 0, CX = 100, CZ = 0, vertex (9,
	 * 0, -41) gives rx = 109, rz = -41; with beta = π/2, sin is 1 and cos is 0, so rx = -41 + 100
	 * = 59 and rz = -9.
	 */
	public void vtxPos() {
		// Y軸回りの回転と移動を反映する
		double ASIN = Math.sin(beta); // ここではbetaのみ利用
		double ACOS = Math.cos(beta); // ここではbetaのみ利用

		for (int i = 0; i < Ms; i++) // モデルの数
		{
			for (int j = 0; j < Fs[i]; j++) // 各ブロック毎
			{
				for (int k = 0; k < vertexCounts[i][j]; k++) // ブロック中の頂点
				{
					faces[i][j].v[k].rx = mdlX[i][j][k] * ACOS + mdlZ[i][j][k]
							* ASIN + CX;
					faces[i][j].v[k].ry = mdlY[i][j][k] + CY;
					faces[i][j].v[k].rz = mdlX[i][j][k] * -ASIN + mdlZ[i][j][k]
							* ACOS + CZ;
				}
			}
		}
	}

}
