//*--- GOAL クラス ---*/
//		: 字幕風の面
//		: 面は 5 つの part に分けている
public class GoalFace {

    /**
     * Number of parts. The constructor fills shapes for parts 0 to 3; a part whose Fs stays 0 gets
     * zero-length arrays, and every loop over it runs no times.
     */
    public final int Ms = 5;//part 数
    /**
     * Fs[i] is the face count of part i. It sizes faces[i], faceCenter[i] and the per-part model
     * arrays, so it must be set before those are allocated.
     */
    public int[] Fs = new int[Ms];//面数
    /**
     * vertexCounts[i][j] is the vertex count of face j of part i, and it bounds every per-vertex
     * loop, including the one in vtxPos over faces[i][j].v.
     */
    private int[][] vertexCounts = new int[Ms][];//頂点数
    /**
     * Model coordinates per part, face and vertex, relative to the center and before rotation; the
     * letters are laid out in the x–z plane.
     */
    private int[][][] modelX = new int[Ms][][];//x座標
    /**
     * The constructor sets every model y to 0, so the letters are flat.
     */
    private int[][][] modelY = new int[Ms][][];//y座標
    private int[][][] modelZ = new int[Ms][][];//z座標
    /**
     * Holds the placed positions that vtxPos writes into faces[i][j].v.
     */
    public Face[][] faces = new Face[Ms][];//面
    /**
     * Center offset added to every rotated vertex in vtxPos; a change takes effect only on the
     * next vtxPos call.
     */
    public int CX;//中心x座標
    public int CY;//中心y座標
    public int CZ;//中心z座標
    /**
     * Filled once in the constructor from each face's getFaceCenter after vtxPos; later vtxPos
     * calls do not refresh it.
     */
    public double[][][] faceCenter = new double[Ms][][];//各面の中心座標
    public int col;//色
    /**
     * Of the three angles, only beta is read, by vtxPos, as the turn about the y axis.
     */
    private double alpha; //回転角α
    private double beta; //回転角β
    private double ganma;//回転角γ

    /**
     * Lays out the four letter outlines as model coordinates, allocates Face objects to match,
     * places them with vtxPos, then computes each face's normal and center. The order matters:
     * vtxPos writes into the Face vertices, and the normals and centers are computed only once the
     * positions are placed.
     */
    public GoalFace(double fontSize, int cx, int cy, int cz, double alf, double bet, double gan, int gcol) {
        //*--- ゴールを作る関数 ---*//
        CX = cx;
        CY = cy;
        CZ = cz;
        alpha = alf; //見下ろし
        beta = bet; //こっちを向く
        ganma = gan;
        col = gcol;
        //*--- 字幕 G O A L の表示のための設定 ---*//
        //... 字幕のサイズ
        //... 字幕の位置

        int X = 21;
        int Y = 49;
        /* G の設定 */
        Fs[0] = 1; //面数
        vertexCounts[0] = new int[Fs[0]]; //面上の頂点数
        vertexCounts[0][0] = 27;
        // Here x and z are allocated as a rectangular block of Fs[0] rows of 27, while the other
        // letters allocate each row separately; either way, each row length must equal its
        // vertexCounts entry.
        modelX[0] = new int[Fs[0]][vertexCounts[0][0]];
        modelZ[0] = new int[Fs[0]][vertexCounts[0][0]];
        //*--- 頂点座標をここに直接記述 ---*//
        int s = 1; //サイズ(*1)
        // Example: vertex 0 of G is at x = -21+1 = -20 and z = -49+9 = -40 in model space.
        modelX[0][0][0] = (int) (s * (-X + 1));
        modelX[0][0][1] = (int) (s * (-X + 1));
        modelX[0][0][2] = (int) (s * (-X + 4));
        modelX[0][0][3] = (int) (s * (-X + 4));
        modelX[0][0][4] = (int) (s * (-X + 1));
        modelX[0][0][5] = (int) (s * (-X + 0));
        modelX[0][0][6] = (int) (s * (-X + 0));
        modelX[0][0][7] = (int) (s * (-X + 3));
        modelX[0][0][8] = (int) (s * (-X + 8));
        modelX[0][0][9] = (int) (s * (X - 8));
        modelX[0][0][10] = (int) (s * (X - 3));
        modelX[0][0][11] = (int) (s * (X - 0));
        modelX[0][0][12] = (int) (s * (X - 0));
        modelX[0][0][13] = (int) (s * (X - 4));
        modelX[0][0][14] = (int) (s * (X - 8));
        modelX[0][0][15] = (int) (s * (X - 15));
        modelX[0][0][16] = (int) (s * (X - 15));
        modelX[0][0][17] = (int) (s * (X - 7));
        modelX[0][0][18] = (int) (s * (X - 6));
        modelX[0][0][19] = (int) (s * (X - 7));
        modelX[0][0][20] = (int) (s * (-X + 7));
        modelX[0][0][21] = (int) (s * (-X + 6));
        modelX[0][0][22] = (int) (s * (-X + 7));
        modelX[0][0][23] = (int) (s * (-X + 17));
        modelX[0][0][24] = (int) (s * (-X + 17));
        modelX[0][0][25] = (int) (s * (-X + 22));
        modelX[0][0][26] = (int) (s * (-X + 22));

        modelZ[0][0][0] = (int) (s * (-Y + 9));
        modelZ[0][0][1] = (int) (s * (-Y + 3));
        modelZ[0][0][2] = (int) (s * (-Y + 3));
        modelZ[0][0][3] = (int) (s * (-Y + 1));
        modelZ[0][0][4] = (int) (s * (-Y + 0));
        modelZ[0][0][5] = (int) (s * (-Y - 2));
        modelZ[0][0][6] = (int) (s * (-Y - 7));
        modelZ[0][0][7] = (int) (s * (-Y - 11));
        modelZ[0][0][8] = (int) (s * (-Y - 14));
        modelZ[0][0][9] = (int) (s * (-Y - 14));
        modelZ[0][0][10] = (int) (s * (-Y - 11));
        modelZ[0][0][11] = (int) (s * (-Y - 6));
        modelZ[0][0][12] = (int) (s * (-Y + 1));
        modelZ[0][0][13] = (int) (s * (-Y + 7));
        modelZ[0][0][14] = (int) (s * (-Y + 9));
        modelZ[0][0][15] = (int) (s * (-Y + 9));
        modelZ[0][0][16] = (int) (s * (-Y + 0));
        modelZ[0][0][17] = (int) (s * (-Y + 0));
        modelZ[0][0][18] = (int) (s * (-Y - 2));
        modelZ[0][0][19] = (int) (s * (-Y - 5));
        modelZ[0][0][20] = (int) (s * (-Y - 5));
        modelZ[0][0][21] = (int) (s * (-Y - 2));
        modelZ[0][0][22] = (int) (s * (-Y - 0));
        modelZ[0][0][23] = (int) (s * (-Y - 0));
        modelZ[0][0][24] = (int) (s * (-Y - 2));
        modelZ[0][0][25] = (int) (s * (-Y - 2));
        modelZ[0][0][26] = (int) (s * (-Y + 9));

        /* O の設定 */
        Fs[1] = 2;
        vertexCounts[1] = new int[Fs[1]];
        vertexCounts[1][0] = 12;
        vertexCounts[1][1] = 12;
        modelX[1] = new int[Fs[1]][];
        modelZ[1] = new int[Fs[1]][];
        modelX[1][0] = new int[vertexCounts[1][0]];
        modelZ[1][0] = new int[vertexCounts[1][0]];
        modelX[1][1] = new int[vertexCounts[1][1]];
        modelZ[1][1] = new int[vertexCounts[1][1]];
        modelX[1][0][0] = (int) (s * (0));
        modelX[1][0][1] = (int) (s * (0));
        modelX[1][0][2] = (int) (s * (X - 6));
        modelX[1][0][3] = (int) (s * (X - 7));
        modelX[1][0][4] = (int) (s * (0));
        modelX[1][0][5] = (int) (s * (0));
        modelX[1][0][6] = (int) (s * (X - 8));
        modelX[1][0][7] = (int) (s * (X - 3));
        modelX[1][0][8] = (int) (s * (X - 0));
        modelX[1][0][9] = (int) (s * (X - 0));
        modelX[1][0][10] = (int) (s * (X - 3));
        modelX[1][0][11] = (int) (s * (X - 8));

        modelZ[1][0][0] = (int) (s * (-Y + 37));
        modelZ[1][0][1] = (int) (s * (-Y + 28));
        modelZ[1][0][2] = (int) (s * (-Y + 28));
        modelZ[1][0][3] = (int) (s * (-Y + 25));
        modelZ[1][0][4] = (int) (s * (-Y + 24));
        modelZ[1][0][5] = (int) (s * (-Y + 15));
        modelZ[1][0][6] = (int) (s * (-Y + 15));
        modelZ[1][0][7] = (int) (s * (-Y + 18));
        modelZ[1][0][8] = (int) (s * (-Y + 23));
        modelZ[1][0][9] = (int) (s * (-Y + 29));
        modelZ[1][0][10] = (int) (s * (-Y + 34));
        modelZ[1][0][11] = (int) (s * (-Y + 37));

        modelX[1][1][0] = (int) (s * (-X + 8));
        modelX[1][1][1] = (int) (s * (-X + 3));
        modelX[1][1][2] = (int) (s * (-X + 0));
        modelX[1][1][3] = (int) (s * (-X + 0));
        modelX[1][1][4] = (int) (s * (-X + 3));
        modelX[1][1][5] = (int) (s * (-X + 8));
        modelX[1][1][6] = (int) (s * (0));
        modelX[1][1][7] = (int) (s * (0));
        modelX[1][1][8] = (int) (s * (-X + 6));
        modelX[1][1][9] = (int) (s * (-X + 6));
        modelX[1][1][10] = (int) (s * (0));
        modelX[1][1][11] = (int) (s * (0));

        modelZ[1][1][0] = (int) (s * (-Y + 37));
        modelZ[1][1][1] = (int) (s * (-Y + 34));
        modelZ[1][1][2] = (int) (s * (-Y + 29));
        modelZ[1][1][3] = (int) (s * (-Y + 23));
        modelZ[1][1][4] = (int) (s * (-Y + 18));
        modelZ[1][1][5] = (int) (s * (-Y + 15));
        modelZ[1][1][6] = (int) (s * (-Y + 15));
        modelZ[1][1][7] = (int) (s * (-Y + 24));
        modelZ[1][1][8] = (int) (s * (-Y + 24));
        modelZ[1][1][9] = (int) (s * (-Y + 28));
        modelZ[1][1][10] = (int) (s * (-Y + 28));
        modelZ[1][1][11] = (int) (s * (-Y + 37));

        /* A の設定 */
        Fs[2] = 2;
        vertexCounts[2] = new int[Fs[2]];
        vertexCounts[2][0] = 7;
        vertexCounts[2][1] = 8;
        modelX[2] = new int[Fs[2]][];
        modelZ[2] = new int[Fs[2]][];
        modelX[2][0] = new int[vertexCounts[2][0]];
        modelX[2][1] = new int[vertexCounts[2][1]];
        modelZ[2][0] = new int[vertexCounts[2][0]];
        modelZ[2][1] = new int[vertexCounts[2][1]];
        modelX[2][0][0] = (int) (s * (-7));
        modelX[2][0][1] = (int) (s * (-7));
        modelX[2][0][2] = (int) (s * (X - 8));
        modelX[2][0][3] = (int) (s * (-7));
        modelX[2][0][4] = (int) (s * (-7));
        modelX[2][0][5] = (int) (s * (X - 1));
        modelX[2][0][6] = (int) (s * (X - 1));

        modelZ[2][0][0] = (int) (s * (-Y + 64));
        modelZ[2][0][1] = (int) (s * (-Y + 55));
        modelZ[2][0][2] = (int) (s * (-Y + 53));
        modelZ[2][0][3] = (int) (s * (-Y + 51));
        modelZ[2][0][4] = (int) (s * (-Y + 42));
        modelZ[2][0][5] = (int) (s * (-Y + 45));
        modelZ[2][0][6] = (int) (s * (-Y + 60));

        modelX[2][1][0] = (int) (s * (-X + 1));
        modelX[2][1][1] = (int) (s * (-X + 1));
        modelX[2][1][2] = (int) (s * (-X + 8));
        modelX[2][1][3] = (int) (s * (-X + 6));
        modelX[2][1][4] = (int) (s * (-X + 1));
        modelX[2][1][5] = (int) (s * (-X + 1));
        modelX[2][1][6] = (int) (s * (-X + 14));
        modelX[2][1][7] = (int) (s * (-X + 14));

        modelZ[2][1][0] = (int) (s * (-Y + 66));
        modelZ[2][1][1] = (int) (s * (-Y + 56));
        modelZ[2][1][2] = (int) (s * (-Y + 56));
        modelZ[2][1][3] = (int) (s * (-Y + 50));
        modelZ[2][1][4] = (int) (s * (-Y + 50));
        modelZ[2][1][5] = (int) (s * (-Y + 40));
        modelZ[2][1][6] = (int) (s * (-Y + 42));
        modelZ[2][1][7] = (int) (s * (-Y + 64));

        /* L の設定 */
        Fs[3] = 1;
        vertexCounts[3] = new int[Fs[3]];
        vertexCounts[3][0] = 6;
        modelX[3] = new int[Fs[3]][];
        modelZ[3] = new int[Fs[3]][];
        modelX[3][0] = new int[vertexCounts[3][0]];
        modelZ[3][0] = new int[vertexCounts[3][0]];
        modelX[3][0][0] = (int) (s * (-X + 1));
        modelX[3][0][1] = (int) (s * (-X + 1));
        modelX[3][0][2] = (int) (s * (X - 1));
        modelX[3][0][3] = (int) (s * (X - 1));
        modelX[3][0][4] = (int) (s * (-X + 8));
        modelX[3][0][5] = (int) (s * (-X + 8));

        modelZ[3][0][0] = (int) (s * (-Y + 85));
        modelZ[3][0][1] = (int) (s * (-Y + 69));
        modelZ[3][0][2] = (int) (s * (-Y + 69));
        modelZ[3][0][3] = (int) (s * (-Y + 78));
        modelZ[3][0][4] = (int) (s * (-Y + 78));
        modelZ[3][0][5] = (int) (s * (-Y + 85));

        //*--- 得られたデータから面を生成 ---*//
        for (int i = 0; i < Ms; i++) {
            faces[i] = new Face[Fs[i]];
            modelY[i] = new int[Fs[i]][];
            faceCenter[i] = new double[Fs[i]][3];
            for (int j = 0; j < Fs[i]; j++) {
                modelY[i][j] = new int[vertexCounts[i][j]];
                // Every y is 0, so after vtxPos every vertex has ry equal to CY and the letters
                // stay in one horizontal plane.
                for (int k = 0; k < vertexCounts[i][j]; k++) modelY[i][j][k] = 0;
            }
        }
        // The faces must exist before vtxPos writes into faces[g][i].v. Each Face is given
        // vertexCounts[i][j], the same count vtxPos loops over.
        for (int i = 0; i < Ms; i++) {
            for (int j = 0; j < Fs[i]; j++) faces[i][j] = new Face(vertexCounts[i][j]);
        }
        vtxPos();
        // Normals and centers are taken only after vtxPos has placed the vertices; the returned
        // center array replaces the slot allocated above.
        for (int i = 0; i < Ms; i++) {
            for (int j = 0; j < Fs[i]; j++) {
                faces[i][j].setFaceNormal();
                faceCenter[i][j] = faces[i][j].getFaceCenter();
            }
        }
    }

    /**
     * Recomputes every placed vertex from the model arrays, so repeated calls do not accumulate:
     * each call turns by the fixed beta about the y axis and adds the current CX, CY and CZ. Face
     * normals and faceCenter are left unchanged.
     */
    public void vtxPos() {
        //*--- 頂点座標 変換 (beta による y 軸回転) ---*//
        double sin_bt = Math.sin(beta);
        double cos_bt = Math.cos(beta); //beta
        for (int g = 0; g < Ms; g++) {
            for (int i = 0; i < Fs[g]; i++)
                for (int j = 0; j < vertexCounts[g][i]; j++) {
                    // Example with beta = π/2 (sin 1, cos 0): G vertex 0 at model (-20, 0, -40)
                    // goes to rx = -40+CX and rz = 20+CZ. With beta = 0, each position is just the
                    // model coordinate plus the center.
                    faces[g][i].v[j].rx = modelX[g][i][j] * cos_bt + modelZ[g][i][j] * sin_bt + CX;
                    faces[g][i].v[j].ry = modelY[g][i][j] + CY;
                    faces[g][i].v[j].rz = modelX[g][i][j] * (-sin_bt) + modelZ[g][i][j] * cos_bt + CZ;
                }
        }
    }
}
