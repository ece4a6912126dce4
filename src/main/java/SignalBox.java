/**
 * Builds a rectangular base and an octagonal signal plate as 3D faces. Model corners are set
 * around the origin, turned about the y axis by beta, shifted by CX, CY and CZ into Vertex
 * positions, and then given normals. The six base faces are built from the eight shared
 * boxVertices objects. The signal face lies in the plane x = 0, the same plane as boxFaces[2],
 * which FrontFace names. Only the base faces get centers in faceCenter.
 */
public class SignalBox {
    //*--- hurdle の付属設定 ---*/
    private final static double pi = Math.PI;
    //*--- 台座 ---*/
    public final static int BFs = 6;
    public final static int BVs = 8;

    private int[] boxModelX = new int[BVs];
    private int[] boxModelY = new int[BVs];
    private int[] boxModelZ = new int[BVs];
    public Vertex[] boxVertices = new Vertex[BVs];
    public Face[] boxFaces = new Face[BFs];
    //*--- 信号 ---*/
    private final static int SVs = 8;//多角形

    private int[] sigModelX = new int[SVs];
    private int[] sigModelY = new int[SVs];
    private int[] sigModelZ = new int[SVs];
    public Face sigFace;
    public int CX; //中心
    public int CY;
    public int CZ;
    public final static int FrontFace = 2;
    public double[][] faceCenter = new double[BFs][3];//各面の中心座標xyz
    public int[] bcol = new int[BFs]; //台座の色
    public int scol; //信号の色
    private double beta;

    public SignalBox(int l, int h, int w, int r, int cx, int cy, int cz, double bet, int bcol, int scol) {
        //*--- コンストラクタ ---*/
        // l = 長さ, h = 高さ, w = 幅, r = 半径, (cx, cy, cz) = 場所
        CX = cx;
        CY = cy;
        CZ = cz;
        beta = bet;

        //*--- オブジェクトモデルデータ ---*/
        //*--- 台座 ---*/
        //*--- オブジェクトモデル ---*/
        boxModelX[0] = boxModelX[1] = boxModelX[4] = boxModelX[5] = -w; //*--- 左 (L) ---*/
        boxModelX[2] = boxModelX[3] = boxModelX[6] = boxModelX[7] = 0; //*--- 右 (R) ---*/
        // Half sizes use integer division, so an odd h or l loses one unit: h = 5 gives y of 2 and
        // -2, a height of 4. The base spans x from -w to 0, so it extends to one side of the
        // center only.
        boxModelY[0] = boxModelY[1] = boxModelY[2] = boxModelY[3] = h / 2; //*--- 上 (U) ---*/
        boxModelY[4] = boxModelY[5] = boxModelY[6] = boxModelY[7] = -h / 2; //*--- 下 (D) ---*/
        boxModelZ[1] = boxModelZ[2] = boxModelZ[5] = boxModelZ[6] = -l / 2;
        boxModelZ[0] = boxModelZ[3] = boxModelZ[4] = boxModelZ[7] = l / 2;
        //*--- 実オブジェクト ---*/
        for (int i = 0; i < BVs; i++) boxVertices[i] = new Vertex();

        //*--- 面の色 (6面とも同じ) ---*/
        for (int i = 0; i < BFs; i++) this.bcol[i] = bcol;

        this.scol = scol;

        //*--- boxFace を生成 ---*/
        boxFaces[0] = new Face(boxVertices[0], boxVertices[4], boxVertices[5], boxVertices[1]);
        boxFaces[1] = new Face(boxVertices[1], boxVertices[5], boxVertices[6], boxVertices[2]);
        boxFaces[2] = new Face(boxVertices[2], boxVertices[6], boxVertices[7], boxVertices[3]);
        boxFaces[3] = new Face(boxVertices[3], boxVertices[7], boxVertices[4], boxVertices[0]);
        //*--- Face の方向注意 (右手側が表面) ---*/
        boxFaces[4] = new Face(boxVertices[0], boxVertices[1], boxVertices[2], boxVertices[3]); //*--- up   ---*/
        boxFaces[5] = new Face(boxVertices[7], boxVertices[6], boxVertices[5], boxVertices[4]); //*--- down ---*/

        // boxVtxPos needs the Vertex objects created above and writes only into boxVertices; it
        // runs before the normals are computed.
        boxVtxPos(); //*--- 頂点座標 変換 ---*/
        for (int i = 0; i < BFs; i++) {
            boxFaces[i].setFaceNormal(); //*--- 面の法線ベクトルを計算 ---*/
            faceCenter[i] = boxFaces[i].getFaceCenter(); //*--- 面の中心座標を得る ---*/
        }
        //*--- 信号面の生成 (半径 r の八角形) ---*/
        sigModelX[0] = sigModelX[1] = sigModelX[2] = sigModelX[3] = sigModelX[4] = sigModelX[5] = sigModelX[6] = sigModelX[7] = 0;
        sigModelY[0] = r;
        sigModelY[1] = sigModelY[7] = (int) (r * Math.cos(pi / 4));
        sigModelY[2] = sigModelY[6] = 0;
        sigModelY[3] = sigModelY[5] = (int) (-r * Math.cos(pi / 4));
        sigModelY[4] = -r;
        sigModelZ[0] = sigModelZ[4] = 0;
        sigModelZ[1] = sigModelZ[3] = -(int) (r * Math.sin(pi / 4));
        sigModelZ[2] = -r;
        sigModelZ[5] = sigModelZ[7] = (int) (r * Math.sin(pi / 4));
        sigModelZ[6] = r;
        // sigFace is created only after the model data is set, and it must exist before sigVtxPos
        // writes into sigFace.v.
        sigFace = new Face(SVs);
        sigVtxPos(); //*--- 頂点座標 変換 ---*/
        sigFace.setFaceNormal(); //*--- 面の法線ベクトルを計算 ---*/
    }

    /**
     * Computes rx = x cos β + z sin β + CX and rz = -x sin β + z cos β + CZ; y is only shifted.
     * With β = 0, each corner is its model coordinate plus the center.
     */
    private void boxVtxPos() {
        //*--- 頂点座標 変換 ---*/
        double sin_bt = Math.sin(beta);
        double cos_bt = Math.cos(beta); //beta
        for (int j = 0; j < BVs; j++) {
            boxVertices[j].rx = boxModelX[j] * cos_bt + boxModelZ[j] * sin_bt + CX;
            boxVertices[j].ry = boxModelY[j] + CY;
            boxVertices[j].rz = boxModelX[j] * (-sin_bt) + boxModelZ[j] * cos_bt + CZ;
        }
    }

    private void sigVtxPos() {
        //*--- 頂点座標 変換 ---*/
        double sin_bt = Math.sin(beta);
        double cos_bt = Math.cos(beta);
        for (int j = 0; j < SVs; j++) {
            sigFace.v[j].rx = sigModelX[j] * cos_bt + sigModelZ[j] * sin_bt + CX;
            sigFace.v[j].ry = sigModelY[j] + CY;
            sigFace.v[j].rz = sigModelX[j] * (-sin_bt) + sigModelZ[j] * cos_bt + CZ;
        }
    }
}
