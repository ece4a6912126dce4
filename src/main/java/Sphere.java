/*--- Sphere クラス ---*/
//		:  多面体の球体風のもの
public class Sphere {
    private final double pi = Math.PI;
    private double[] modelX;
    private double[] modelY;
    private double[] modelZ;
    public int Vs; //引数 nlat,nlong 分割数により自動指定
    public int Fs; //同上
    public Vertex[] vertices; //球体の頂点(Vs 個)
    public Face[] faces; //faces 球体の面(Fs 個)

    public double CX; //中心
    public double CY;
    public double CZ;

    public int col;
    public int motherR; //引数

    /**
     * Two pole vertices plus nlat-1 rings of nlong give Vs. The faces are nlong triangles per cap
     * plus 2*nlong per band over nlat-2 bands. For nlat = 4 and nlong = 6: Vs = 20 and Fs = 36.
     * nlat must be at least 2: with 1, Fs is 0 and the cap writes fall outside faces.
     */
    public Sphere(int r, int nlat, int nlong, int scol) {
        Vs = (nlat - 1) * nlong + 2;
        Fs = 2 * nlong + 2 * nlong * (nlat - 2);
        motherR = r;
        col = scol;
        //*--- 変わるオブジェクト ---*/
        modelX = new double[Vs];
        modelY = new double[Vs];
        modelZ = new double[Vs];

        //*--- オブジェクトモデルデータを設定 ---*/
        //*--- 位置ベクトル: 引数により解像度の変更 ---*/
        modelX[0] = 0;
        modelY[0] = motherR;
        modelZ[0] = 0;
        double y_y, y_r, z_r;
        double dy = pi / nlat;
        double dz = 2 * pi / nlong;
        // Ring j sits at polar angle j*π/nlat, at height r cos and radius r sin, and its vertex k
        // goes to index (j-1)*nlong+k+1. Index 0 is the top pole and Vs-1 the bottom.
        for (int j = 1; j < nlat; j++) {
            y_y = j * dy;
            y_r = motherR * Math.sin(y_y);
            for (int k = 0; k < nlong; k++) {
                z_r = k * dz;
                int l = (j - 1) * nlong + k + 1;
                modelX[l] = -y_r * Math.cos(z_r);
                modelY[l] = motherR * Math.cos(y_y);
                modelZ[l] = -y_r * Math.sin(z_r);
            }
        }
        modelX[Vs - 1] = 0;
        modelY[Vs - 1] = -motherR;
        modelZ[Vs - 1] = 0;
        /*--- 実オブジェクト ---*/
        vertices = new Vertex[Vs];
        for (int j = 0; j < Vs; j++) vertices[j] = new Vertex();
        /*--- 設定された配置・登録により faces を生成 ---*/
        faces = new Face[Fs];
        // Top cap: triangles fan out from the pole, and the last one wraps from ring vertex nlong
        // back to vertex 1.
        for (int i = 0; i < nlong - 1; i++) faces[i] = new Face(vertices[0], vertices[i + 1], vertices[i + 2]);
        faces[nlong - 1] = new Face(vertices[0], vertices[nlong], vertices[1]);
        // Band j fills faces starting at nlong*(2j-1), two triangles per quad between ring j and
        // ring j+1. The final pair closes the seam between the last and first vertex of each ring.
        // With nlong = 6, j = 1 uses faces 6 to 17.
        for (int j = 1; j < nlat - 1; j++) {
            for (int i = 0; i < nlong - 1; i++) {
                faces[nlong * (2 * j - 1) + i * 2] = new Face(vertices[(j - 1) * nlong + 1 + i], vertices[j * nlong + 1 + i], vertices[(j - 1) * nlong + 2 + i]);
                faces[nlong * (2 * j - 1) + i * 2 + 1] = new Face(vertices[(j - 1) * nlong + 2 + i], vertices[j * nlong + 1 + i], vertices[j * nlong + 2 + i]);
            }
            faces[nlong * (2 * j + 1) - 2] = new Face(vertices[j * nlong], vertices[(j + 1) * nlong], vertices[j * nlong + 1]);
            faces[nlong * (2 * j + 1) - 1] = new Face(vertices[j * nlong], vertices[j * nlong + 1], vertices[(j - 1) * nlong + 1]);
        }
        // The bottom cap fans from the bottom pole, index (nlat-1)*nlong+1, across the last ring,
        // and faces[Fs-1] closes its seam.
        for (int i = 0; i < nlong - 1; i++) {
            faces[(2 * (nlat - 2) + 1) * nlong + i] = new Face(vertices[(nlat - 1) * nlong + 1], vertices[(nlat - 2) * nlong + 2 + i], vertices[(nlat - 2) * nlong + 1 + i]);
        }
        faces[Fs - 1] = new Face(vertices[(nlat - 1) * nlong + 1], vertices[(nlat - 2) * nlong + 1], vertices[(nlat - 1) * nlong]);
    }

    /**
     * Applies a combined rotation by alpha, beta and gamma to each model vertex, then adds the
     * center; with all angles at 0, rx = x, ry = y and rz = z. It reads only the model arrays, so
     * repeated calls do not accumulate.
     */
    public void vtxPos(double alpha, double beta, double gamma) {
        //*--- 頂点座標 変換 ---*/
        double sin_ap = Math.sin(alpha);
        double cos_ap = Math.cos(alpha);
        double sin_bt = Math.sin(beta);
        double cos_bt = Math.cos(beta);
        double sin_gm = Math.sin(gamma);
        double cos_gm = Math.cos(gamma);
        for (int j = 0; j < Vs; j++) {
            vertices[j].rx = modelX[j] * cos_bt * cos_gm + modelY[j] * (-cos_ap * cos_bt * sin_gm + sin_ap * sin_bt) + modelZ[j] * (sin_ap * cos_bt * sin_gm + cos_ap * sin_bt) + CX;
            vertices[j].ry = modelX[j] * sin_gm + modelY[j] * (cos_ap * cos_gm) + modelZ[j] * (-sin_ap * cos_gm) + CY;
            vertices[j].rz = modelX[j] * (-sin_bt * cos_gm) + modelY[j] * (cos_ap * sin_bt * sin_gm + sin_ap * cos_bt) + modelZ[j] * (-sin_ap * sin_bt * sin_gm + cos_ap * cos_bt) + CZ;
        }
    }
}
