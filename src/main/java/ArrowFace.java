/**
 * Builds a flat seven-point outline in the X–Z plane (every Y is 0), scaled by vel and shifted by
 * (cxn, czn), and stores it in a Face. vtxPos turns that outline about the vertical axis by beta
 * and moves it to (CX, CY, CZ). After changing beta or the center, call vtxPos again to update the
 * face points.
 */
public class ArrowFace {
  private static final int Vs = 7;
  private double[] mdlX = new double[Vs];	// 矢羽模型
  private double[] mdlY = new double[Vs];
  private double[] mdlZ = new double[Vs];

  public Face face;
  public int CX, CY, CZ;		// 柄の中心
  private double[] faceCenter = new double[3];
  // 色
  public int col;
  // 回転角
  public double alpha,beta,ganma;


  public ArrowFace(double vel, int cxn, int cyn, int czn, int col) {
    this.col = col;
    mdlX[0] = (45-cxn)*vel; mdlX[1] = (25-cxn)*vel;
    mdlX[2] = (25-cxn)*vel; mdlX[3] = (0-cxn)*vel;
    mdlX[4] = (0-cxn)*vel; mdlX[5] = (25-cxn)*vel;
    mdlX[6] = (25-cxn)*vel;
    mdlZ[0] = (18-czn)*vel; mdlZ[1] = (36-czn)*vel;
    mdlZ[2] = (29-czn)*vel; mdlZ[3] = (29-czn)*vel; 
    mdlZ[4] = (7-czn)*vel; mdlZ[5] = (7-czn)*vel;
    mdlZ[6] = (0-czn)*vel;
    for (int i=0; i<Vs; i++) {
      mdlY[i] = 0;
    }
    face = new Face(Vs);
    CZ = CY = CX = 0;
    beta = 0;
    // 頂点の位置
    vtxPos();
    face.setFaceNormal();
  }


  public void vtxPos() {
    double sinb = Math.sin(beta);
    double cosb = Math.cos(beta);
    for (int i=0; i<Vs; i++) {
      // Rotation about Y: with beta = pi/2, cos is 0 and sin is 1, so rx = mdlZ + CX and rz =
      // -mdlX + CZ.
      face.v[i].rx = mdlX[i]*cosb +mdlZ[i]*sinb +CX;
      face.v[i].ry = mdlY[i] +CY;
      face.v[i].rz = mdlX[i]*-sinb +mdlZ[i]*cosb +CZ;
    }
  }
}
