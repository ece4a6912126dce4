/*
 * Keeps a box as a centre, three integer sizes and three rotation angles, and derives from them
 * the world positions of its eight corners, of a larger copy, of its six face centres and of the
 * face normals. Every setter that changes size, centre or angle ends in createBox or decEachPos,
 * so the derived arrays match the stored state before any getter or draw call reads them. Face
 * geometry is shared through pointNo, which the edge, polygon and drawing methods index by face
 * number. drawBox and drawShadow hand corners to Projector for screen coordinates, then fill a
 * row-major packed RGB pixel array.
 */
import java.awt.Polygon;
import java.awt.Rectangle;

class BoxInf {
  private final double pi = Math.PI;

  private double cX;
  private double cY;
  private double cZ;

  private int width;
  private int height;
  private int depth;
  private int extdelta;

  /**
   * World corner positions, truncated to int; corner k follows the sign pattern set in createBox,
   * e.g. corner 0 starts at (-w/2, -h/2, -d/2) before rotation.
   */
  private int[] vtxX = new int[8];
  private int[] vtxY = new int[8];
  private int[] vtxZ = new int[8];
  /**
   * Corners of a copy of the box grown by extdelta on every side, rotated and placed the same way
   * as the vtx arrays.
   */
  private int[] extX = new int[8];
  private int[] extY = new int[8];
  private int[] extZ = new int[8];
  /**
   * Corner offsets from the centre before rotation; only createBox rebuilds them.
   */
  private final int[] relvtxX = new int[8];
  private final int[] relvtxY = new int[8];
  private final int[] relvtxZ = new int[8];
  private final int[] relextX = new int[8];
  private final int[] relextY = new int[8];
  private final int[] relextZ = new int[8];
  /**
   * Rotation angles in radians: alpha turns about x, beta about y and ganma about z, as decEachPos
   * applies them.
   */
  private double alpha;
  private double beta;
  private double ganma;

  /**
   * Angular speeds; this class only stores and returns them and never adds them to the angles.
   */
  private double alphaV;
  private double betaV;
  private double ganmaV;

  private double radius;

  /**
   * Speed along the face-1 normal, see getVX; dropVel is only stored and returned here.
   */
  private int vel;
  private double dropVel;

  /**
   * Face centres in world coordinates, truncated to int; they feed both the normals and the
   * visibility test in drawBox.
   */
  private int[] surfCX = new int[6];
  private int[] surfCY = new int[6];
  private int[] surfCZ = new int[6];

  private int[] relsurfCX = new int[6];
  private int[] relsurfCY = new int[6];
  private int[] relsurfCZ = new int[6];

  /**
   * Packed 0xRRGGBB colour per face, filled by setColor.
   */
  private int[] surfCol = new int[6];
  private double[] nA = new double[6];
  private double[] nB = new double[6];
  private double[] nC = new double[6];
  /**
   * Corner indices of each face in perimeter order, so entries k and k+1, and 3 and 0, share an
   * edge. Face 0 is y = -h/2, 1 is x = +w/2, 2 is y = +h/2, 3 is x = -w/2, 4 is z = -d/2 and 5 is
   * z = +d/2, so 0/2, 1/3 and 4/5 are the opposite pairs.
   */
  private final int[][] pointNo = new int[6][4];

  /**
   * Entry k of row s names the face sharing edge k of face s, the edge from pointNo[s][k] to the
   * next corner; edge 0 of face 0 runs from corner 0 to corner 1 at z = -d/2, so
   * targetSurfNo[0][0] is face 4.
   */
  private final int[][] targetSurfNo = new int[6][4];



  /**
   * Stores centre, sizes and margin, starts unrotated and at rest with dropVel 1.0, then builds
   * geometry and colours; createBox must follow the size assignments because it reads them.
   */
  BoxInf(int x, int y, int z, int width, int height, int depth, int ext, int col) {


    pointNo[0][0] = 0;
    pointNo[0][1] = 1;
    pointNo[0][2] = 2;
    pointNo[0][3] = 3;
    pointNo[1][0] = 2;
    pointNo[1][1] = 1;
    pointNo[1][2] = 5;
    pointNo[1][3] = 6;
    pointNo[2][0] = 4;
    pointNo[2][1] = 5;
    pointNo[2][2] = 6;
    pointNo[2][3] = 7;
    pointNo[3][0] = 0;
    pointNo[3][1] = 3;
    pointNo[3][2] = 7;
    pointNo[3][3] = 4;
    pointNo[4][0] = 1;
    pointNo[4][1] = 0;
    pointNo[4][2] = 4;
    pointNo[4][3] = 5;
    pointNo[5][0] = 3;
    pointNo[5][1] = 2;
    pointNo[5][2] = 6;
    pointNo[5][3] = 7;

    targetSurfNo[0][0] = 4;
    targetSurfNo[0][1] = 1;
    targetSurfNo[0][2] = 5;
    targetSurfNo[0][3] = 3;

    targetSurfNo[1][0] = 0;
    targetSurfNo[1][1] = 4;
    targetSurfNo[1][2] = 2;
    targetSurfNo[1][3] = 5;

    targetSurfNo[2][0] = 4;
    targetSurfNo[2][1] = 1;
    targetSurfNo[2][2] = 5;
    targetSurfNo[2][3] = 3;

    targetSurfNo[3][0] = 0;
    targetSurfNo[3][1] = 5;
    targetSurfNo[3][2] = 2;
    targetSurfNo[3][3] = 4;

    targetSurfNo[4][0] = 0;
    targetSurfNo[4][1] = 3;
    targetSurfNo[4][2] = 2;
    targetSurfNo[4][3] = 1;

    targetSurfNo[5][0] = 0;
    targetSurfNo[5][1] = 1;
    targetSurfNo[5][2] = 2;
    targetSurfNo[5][3] = 3;

    this.cX = x;
    this.cY = y;
    this.cZ = z;
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.extdelta = ext;

    alpha = 0.0;
    beta = 0.0;
    ganma = 0.0;

    vel = 0;

    dropVel = 1.0;
    alphaV = betaV = ganmaV = 0.0;

    // Half the space diagonal using integer halves: width 5, height 4 and depth 3 give sqrt(2² +
    // 2² + 1²) = 3.
    radius = Math.sqrt(Math.pow(this.width / 2, 2) + Math.pow(this.height / 2, 2) + Math.pow(this.depth / 2, 2));

    createBox();
    setColor(col);
  }

  /**
   * Rebuilds the unrotated offsets from the current sizes, then places them with decEachPos.
   * Halves use integer division, so an odd size loses one unit: width 5 gives x offsets -2 and 2,
   * a span of 4.
   */
  void createBox() {
    relvtxX[0] = -width / 2;
    relvtxX[1] = width / 2;
    relvtxX[2] = width / 2;
    relvtxX[3] = -width / 2;
    relvtxX[4] = -width / 2;
    relvtxX[5] = width / 2;
    relvtxX[6] = width / 2;
    relvtxX[7] = -width / 2;
    relvtxY[0] = -height / 2;
    relvtxY[1] = -height / 2;
    relvtxY[2] = -height / 2;
    relvtxY[3] = -height / 2;
    relvtxY[4] = height / 2;
    relvtxY[5] = height / 2;
    relvtxY[6] = height / 2;
    relvtxY[7] = height / 2;
    relvtxZ[0] = -depth / 2;
    relvtxZ[1] = -depth / 2;
    relvtxZ[2] = depth / 2;
    relvtxZ[3] = depth / 2;
    relvtxZ[4] = -depth / 2;
    relvtxZ[5] = -depth / 2;
    relvtxZ[6] = depth / 2;
    relvtxZ[7] = depth / 2;

    // Every coordinate of the larger copy moves outward by extdelta: width 100 with ext 10 gives x
    // offsets -60 and 60.
    relextX[0] = -width / 2 - extdelta;
    relextX[1] = width / 2 + extdelta;
    relextX[2] = width / 2 + extdelta;
    relextX[3] = -width / 2 - extdelta;
    relextX[4] = -width / 2 - extdelta;
    relextX[5] = width / 2 + extdelta;
    relextX[6] = width / 2 + extdelta;
    relextX[7] = -width / 2 - extdelta;
    relextY[0] = -height / 2 - extdelta;
    relextY[1] = -height / 2 - extdelta;
    relextY[2] = -height / 2 - extdelta;
    relextY[3] = -height / 2 - extdelta;
    relextY[4] = height / 2 + extdelta;
    relextY[5] = height / 2 + extdelta;
    relextY[6] = height / 2 + extdelta;
    relextY[7] = height / 2 + extdelta;
    relextZ[0] = -depth / 2 - extdelta;
    relextZ[1] = -depth / 2 - extdelta;
    relextZ[2] = depth / 2 + extdelta;
    relextZ[3] = depth / 2 + extdelta;
    relextZ[4] = -depth / 2 - extdelta;
    relextZ[5] = -depth / 2 - extdelta;
    relextZ[6] = depth / 2 + extdelta;
    relextZ[7] = depth / 2 + extdelta;

    // Each face centre sits half a size out along one axis, in the face order given at pointNo.
    relsurfCX[0] = 0;
    relsurfCX[1] = width / 2;
    relsurfCX[2] = 0;
    relsurfCX[3] = -width / 2;
    relsurfCX[4] = 0;
    relsurfCX[5] = 0;
    relsurfCY[0] = -height / 2;
    relsurfCY[1] = 0;
    relsurfCY[2] = height / 2;
    relsurfCY[3] = 0;
    relsurfCY[4] = 0;
    relsurfCY[5] = 0;
    relsurfCZ[0] = 0;
    relsurfCZ[1] = 0;
    relsurfCZ[2] = 0;
    relsurfCZ[3] = 0;
    relsurfCZ[4] = -depth / 2;
    relsurfCZ[5] = depth / 2;

    decEachPos();
  }

  // each surface gets the base colour dimmed by 10% more than the previous one
  void setColor(int col) {
    for (int i = 0; i < 6; i++) {
      // Channels are scaled by (10 - i) tenths, so face 0 keeps its colour and face 5 gets half; a
      // red of 200 becomes 140 on face 3.
      int r = (int)(((col >> 16) & 0xff) * (10 - i) * 0.1);
      int g = (int)(((col >> 8) & 0xff) * (10 - i) * 0.1);
      int b = (int)((col & 0xff) * (10 - i) * 0.1);
      r = r > 255 ? 255 : r;
      g = g > 255 ? 255 : g;
      b = b > 255 ? 255 : b;
      surfCol[i] = (r << 16) | (g << 8) | b;
    }
  }

  void setDropVel(double v) {
    dropVel = v;
  }

  /**
   * Sets the speed and the three angular speeds together; the angles themselves stay unchanged.
   */
  void setVel(int v, double ax, double ay, double az) {
    vel = v;
    alphaV = ax;
    betaV = ay;
    ganmaV = az;
  }

  void setVel(int v) {
    vel = v;
  }

  void setAlphaV(double v) {
    alphaV = v;
  }

  void setBetaV(double v) {
    betaV = v;
  }

  void setGanmaV(double v) {
    ganmaV = v;
  }

  /**
   * Returns to the unrotated pose; centre, sizes and speeds stay as they are.
   */
  void restore() {
    alpha = 0;
    beta = 0;
    ganma = 0;
    decEachPos();
  }

  /**
   * Setting all three angles here recomputes the geometry once instead of three times.
   */
  void setDir(double a, double b, double g) {
    alpha = a;
    beta = b;
    ganma = g;

    decEachPos();
  }

  void setAlpha(double a) {
    alpha = a;
    decEachPos();
  }

  void setBeta(double b) {
    beta = b;
    decEachPos();
  }

  void setGanma(double g) {
    ganma = g;
    decEachPos();
  }

  /**
   * Size changes go through createBox because the unrotated offsets, not only the world positions,
   * depend on the sizes.
   */
  void setSize(int w, int h, int d) {
    width = w;
    height = h;
    depth = d;
    createBox();
  }

  void setWidth(int w) {
    width = w;
    createBox();
  }

  void setHeight(int h) {
    height = h;
    createBox();
  }

  void setDepth(int d) {
    depth = d;
    createBox();
  }

  /**
   * Moving the centre needs only decEachPos, since the offsets stay the same.
   */
  void setCPos(double x, double y, double z) {
    cX = x;
    cY = y;
    cZ = z;
    decEachPos();
  }

  void setCX(double v) {
    cX = v;
    decEachPos();
  }

  void setCY(double v) {
    cY = v;
    decEachPos();
  }

  void setCZ(double v) {
    cZ = v;
    decEachPos();
  }

  // rotates the relative vertices by alpha, ganma and beta and moves them to the box centre
  private void decEachPos() {
    double sinA, cosA, sinB, cosB, sinG, cosG;


    sinA = Math.sin(alpha);
    cosA = Math.cos(alpha);
    sinB = Math.sin(beta);
    cosB = Math.cos(beta);
    sinG = Math.sin(ganma);
    cosG = Math.cos(ganma);

    // Each point is turned about x by alpha, then about z by ganma, then about y by beta, shifted
    // by the centre and truncated toward zero by the int cast; the box, its larger copy and the
    // face centres all use this same formula.
    for (int i = 0; i < 8; i++) {
      vtxX[i] = (int)((relvtxX[i] * cosG - (relvtxY[i] * cosA - relvtxZ[i] * sinA) * sinG) * cosB - (relvtxY[i] * sinA + relvtxZ[i] * cosA) * sinB + cX);
      vtxY[i] = (int)((relvtxX[i] * sinG + (relvtxY[i] * cosA - relvtxZ[i] * sinA) * cosG) + cY);
      vtxZ[i] = (int)((relvtxX[i] * cosG - (relvtxY[i] * cosA - relvtxZ[i] * sinA) * sinG) * sinB + (relvtxY[i] * sinA + relvtxZ[i] * cosA) * cosB + cZ);
      extX[i] = (int)((relextX[i] * cosG - (relextY[i] * cosA - relextZ[i] * sinA) * sinG) * cosB - (relextY[i] * sinA + relextZ[i] * cosA) * sinB + cX);
      extY[i] = (int)((relextX[i] * sinG + (relextY[i] * cosA - relextZ[i] * sinA) * cosG) + cY);
      extZ[i] = (int)((relextX[i] * cosG - (relextY[i] * cosA - relextZ[i] * sinA) * sinG) * sinB + (relextY[i] * sinA + relextZ[i] * cosA) * cosB + cZ);
    }

    for (int i = 0; i < 6; i++) {
      surfCX[i] = (int)((relsurfCX[i] * cosG - (relsurfCY[i] * cosA - relsurfCZ[i] * sinA) * sinG) * cosB - (relsurfCY[i] * sinA + relsurfCZ[i] * cosA) * sinB + cX);
      surfCY[i] = (int)((relsurfCX[i] * sinG + (relsurfCY[i] * cosA - relsurfCZ[i] * sinA) * cosG) + cY);
      surfCZ[i] = (int)((relsurfCX[i] * cosG - (relsurfCY[i] * cosA - relsurfCZ[i] * sinA) * sinG) * sinB + (relsurfCY[i] * sinA + relsurfCZ[i] * cosA) * cosB + cZ);

    }

    // unit normal of each surface: direction from the box centre to the surface centre
    double distance = 0.0;
    // The face centres were truncated to int, so a centre with a fractional part tilts these
    // normals slightly; if a half-size is 0 and the centre is whole, distance is 0 and the
    // division gives NaN.
    for (int i = 0; i < 6; i++) {
      distance = Math.sqrt(Math.pow((surfCX[i] - cX), 2) + Math.pow((surfCY[i] - cY), 2) + Math.pow((surfCZ[i] - cZ), 2));
      nA[i] = (surfCX[i] - cX) / distance;
      nB[i] = (surfCY[i] - cY) / distance;
      nC[i] = (surfCZ[i] - cZ) / distance;
    }
  }

  /**
   * Hands back the table's own row, not a copy.
   */
  int[] getTargetSurfNo(int ID){
    return targetSurfNo[ID];
  }

  double getDropVel() {
    return dropVel;
  }

  int getVel() {
    return vel;
  }

  /**
   * Velocity is the speed times the face-1 normal, the rotated +x direction; speed 10 on an
   * unrotated box gives (10, 0, 0).
   */
  double getVX() {
    return vel*nA[1];
  }

  double getVY() {
    return vel*nB[1];
  }

  double getVZ() {
    return vel*nC[1];
  }
  double getCX() {
    return cX;
  }

  double getCY() {
    return cY;
  }

  double getCZ() {
    return cZ;
  }

  /**
   * Returns a new array each call, so changing it does not move the box.
   */
  double[] getBoxC() {
    double[] boxC = new double[3];
    boxC[0] = cX;
    boxC[1] = cY;
    boxC[2] = cZ;

    return boxC;
  }

  double getAlpha() {
    return alpha;
  }

  double getBeta() {
    return beta;
  }

  double getGanma() {
    return ganma;
  }

  double getAlphaV() {
    return alphaV;
  }

  double getBetaV() {
    return betaV;
  }

  double getGanmaV() {
    return ganmaV;
  }

  /**
   * Largest y among the eight corners; an unrotated box centred at y 0 with height 100 gives 50.
   */
  double getLowestDepth() {
    int ydepth;
    int idepth = 0;
    double lowestDepth;

    ydepth = vtxY[0];
    for (int i = 1; i < 8; i++) {
      if (vtxY[i] > ydepth) {
        ydepth = vtxY[i];
        idepth = i;
      }
    }
    lowestDepth = ydepth;
    return lowestDepth;
  }

  // index of the surface whose centre has the smallest y
  int getHighestSurf() {
    // Starting from face 0 means ties keep the lower face number; on an unrotated box face 0, at y
    // = -h/2, is returned.
    int highest = 0;
    int ymin = surfCY[0];
    for (int i = 0; i < 6; i++) {
      if (surfCY[i] < ymin) {
        ymin = surfCY[i];
        highest = i;
      }
    }
    return highest;
  }

  int getWidth() {
    return width;
  }

  int getHeight() {
    return height;
  }

  int getDepth() {
    return depth;
  }

  double getRadius() {
    return radius;
  }

  /**
   * Projects the centre, truncated to int, through a new Projector and returns the distance value
   * that call leaves in it.
   */
  int getDistance() {
    Projector proj = new Projector();
    proj.displayPos((int)cX, (int)cY, (int)cZ);
    int dist = proj.distance;
    return dist;
  }

  /**
   * Normals are indexed by face number 0 to 5; any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  double getNormalA(int surf) {
    return nA[surf];
  }

  double getNormalB(int surf) {
    return nB[surf];
  }

  double getNormalC(int surf) {
    return nC[surf];
  }

  int getSurfCX(int i) {
    return surfCX[i];
  }

  int getSurfCY(int i) {
    return surfCY[i];
  }

  int getSurfCZ(int i) {
    return surfCZ[i];
  }

  double[] getSurfC(int i) {
    double[] surfC = new double[3];
    surfC[0] = surfCX[i];
    surfC[1] = surfCY[i];
    surfC[2] = surfCZ[i];

    return surfC;
  }

  /**
   * The four corners of a face in pointNo order, one row of x, y, z for each.
   */
  int[][] getSurfP(int ID) {
    int[][] surfP = new int[4][3];
    for (int i = 0; i < 4; i++) {
      surfP[i][0] = vtxX[pointNo[ID][i]];
      surfP[i][1] = vtxY[pointNo[ID][i]];
      surfP[i][2] = vtxZ[pointNo[ID][i]];
    }
    return surfP;
  }

  /**
   * Start corner of edge lineNo of the face.
   */
  double[] getLineP(int surf, int lineNo) {
    double[] lineP = new double[3];
    lineP[0] = vtxX[pointNo[surf][lineNo]];
    lineP[1] = vtxY[pointNo[surf][lineNo]];
    lineP[2] = vtxZ[pointNo[surf][lineNo]];

    return lineP;
  }

  /**
   * Direction of edge p1, from its start corner to the next, wrapping from 3 back to 0; for
   * unrotated face 0 with width 5, edge 0 gives (4, 0, 0).
   */
  double[] getLineLMN(int surf, int p1) {
    int p2;
    int checknum = 4;
    double[] LMN = new double[3];

    if (p1 < checknum - 1) p2 = p1 + 1;
    else p2 = 0;

    LMN[0] = vtxX[pointNo[surf][p2]] - vtxX[pointNo[surf][p1]];
    LMN[1] = vtxY[pointNo[surf][p2]] - vtxY[pointNo[surf][p1]];
    LMN[2] = vtxZ[pointNo[surf][p2]] - vtxZ[pointNo[surf][p1]];

    return LMN;
  }

  /**
   * Picks a stored size from the face number and whether the line number is even or odd, without
   * reading the rotated corners.
   */
  int getLineSpan(int surf, int surfLnum) {
    switch (surf) {
      case 0:
        switch (surfLnum) {
          case 0:
          case 2:
            return depth;
          case 1:
          case 3:
            return width;
        }
      case 1:
        switch (surfLnum) {
          case 0:
          case 2:
            return height;
          case 1:
          case 3:
            return depth;
        }
      case 2:
        switch (surfLnum) {
          case 0:
          case 2:
            return depth;
          case 1:
          case 3:
            return width;
        }
      case 3:
        switch (surfLnum) {
          case 0:
          case 2:
            return height;
          case 1:
          case 3:
            return depth;
        }
      case 4:
        switch (surfLnum) {
          case 0:
          case 2:
            return height;
          case 1:
          case 3:
            return width;
        }
      case 5:
        switch (surfLnum) {
          case 0:
          case 2:
            return height;
          case 1:
          case 3:
            return width;
        }
      default:
        return 0;
    }

  }

  /**
   * Half the length of the edge from corner 0 to corner 1, measured on the rotated int corners, so
   * rotation changes it only by rounding; unrotated face 0 with width 5 gives 2.
   */
  double getHalfW(int surf) {
    double distanceW;

    distanceW = Math.sqrt(Math.pow((vtxX[pointNo[surf][0]] - (double)vtxX[pointNo[surf][1]]), 2) + Math.pow((vtxY[pointNo[surf][0]] - (double)vtxY[pointNo[surf][1]]), 2) + Math.pow((vtxZ[pointNo[surf][0]] - (double)vtxZ[pointNo[surf][1]]), 2)) / 2;

    return distanceW;
  }


  /**
   * Same measure for the edge from corner 1 to corner 2, which for face 0 is the depth edge.
   */
  double getHalfH(int surf) {
    double distanceH;

    distanceH = Math.sqrt(Math.pow((vtxX[pointNo[surf][2]] - (double)vtxX[pointNo[surf][1]]), 2) + Math.pow((vtxY[pointNo[surf][2]] - (double)vtxY[pointNo[surf][1]]), 2) + Math.pow((vtxZ[pointNo[surf][2]] - (double)vtxZ[pointNo[surf][1]]), 2)) / 2;

    return distanceH;
  }

  /**
   * Outline of a face seen along the y axis: x and z are kept, y is dropped, and the first corner
   * is repeated to close the ring.
   */
  Polygon getPolygon(int surf) {
    int[] px = new int[5];
    int[] py = new int[5];
    int n = 5;

    for (int i = 0; i < 4; i++) {
      px[i] = vtxX[pointNo[surf][i]];
      py[i] = vtxZ[pointNo[surf][i]];
    }
    px[4] = vtxX[pointNo[surf][0]];
    py[4] = vtxZ[pointNo[surf][0]];

    return new Polygon(px, py, n);
  }

  /**
   * Same x-z outline, taken from face 0 of the larger copy.
   */
  Polygon getExtPolygon() {
    int[] px = new int[5];
    int[] py = new int[5];
    int n = 5;

    for (int i = 0; i < 4; i++) {
      px[i] = extX[pointNo[0][i]];
      py[i] = extZ[pointNo[0][i]];
    }
    px[4] = extX[pointNo[0][0]];
    py[4] = extZ[pointNo[0][0]];

    return new Polygon(px, py, n);
  }

  /**
   * Picks at most one face from each opposite pair, projects its corners and fills the inside with
   * that face's colour into pix, of width w and height h, offset by frmX and frmY. rev decides
   * whether face 0 may be drawn and along which axis an unprojectable corner is moved; Shade
   * halves the colour, otherwise Shade2 doubles it.
   */
  void drawBox(int[] pix, int w, int h, int frmX, int frmY, boolean rev, boolean Shade, boolean Shade2, boolean effect) {
    boolean[] dispSurf = new boolean[6];
    double distance = 0.0;

    // The eye position comes from static fields of Projector.
    double eyeX = Projector.eyeX;
    double eyeY = Projector.eyeY;
    double eyeZ = Projector.eyeZ;
    int[] visibleSurfs = new int[3];
    int disNum = 0;
    double[][] sx = new double[3][4];
    double[][] sy = new double[3][4];
    double[][] sz = new double[3][4];
    Projector[] point = new Projector[4];

    int[] x = new int[5];
    int[] y = new int[5];

    // for each pair of opposite surfaces, the one nearer to the eye is visible
    // unless the eye lies between their planes
    distance = this.distanceHP(nA[0], nB[0], nC[0], cX, cY, cZ, eyeX, eyeY, eyeZ);
    // Example: height 100 and the eye 300 units from the centre plane on face 0's side; 300 > 50,
    // and the plane through face 0's centre is 250 away, less than 300, so face 0 is chosen.
    if (distance <= height / 2) {
      dispSurf[0] = false;
      dispSurf[2] = false;
    }else {
      if (distanceHP(nA[0], nB[0], nC[0], surfCX[0], surfCY[0], surfCZ[0], eyeX, eyeY, eyeZ) < distance) {
        dispSurf[0] = true;
        dispSurf[2] = false;
        visibleSurfs[disNum] = 0;
      }else {
        dispSurf[0] = false;
        dispSurf[2] = true;
        visibleSurfs[disNum] = 2;
      }
      disNum++;
    }

    distance = distanceHP(nA[1], nB[1], nC[1], cX, cY, cZ, eyeX, eyeY, eyeZ);

    // Same test for faces 1 and 3, against half the width.
    if (distance <= width / 2) {

      dispSurf[1] = false;
      dispSurf[3] = false;
    }else {
      if (distanceHP(nA[1], nB[1], nC[1], surfCX[1], surfCY[1], surfCZ[1], eyeX, eyeY, eyeZ) < distance ) {
        dispSurf[1] = true;
        dispSurf[3] = false;
        visibleSurfs[disNum] = 1;
      } else {

        dispSurf[1] = false;
        dispSurf[3] = true;
        visibleSurfs[disNum] = 3;
      }
      disNum++;
    }
    distance = distanceHP(nA[4], nB[4], nC[4], cX, cY, cZ, eyeX, eyeY, eyeZ);

    // Same test for faces 4 and 5, against half the depth.
    if (distance <= depth / 2) {
      dispSurf[4] = false;
      dispSurf[5] = false;
    }
    else {
      if (distanceHP(nA[4], nB[4], nC[4], surfCX[4], surfCY[4], surfCZ[4], eyeX, eyeY, eyeZ) < distance) {
        dispSurf[4] = true;
        dispSurf[5] = false;
        visibleSurfs[disNum] = 4;
      } else {
        dispSurf[4] = false;
        dispSurf[5] = true;
        visibleSurfs[disNum] = 5;
      }
      disNum++;
    }



    // Faces are filled in pair order with no depth sorting; face 0 is skipped unless rev is set.
    for (int i = 0; i < disNum; i++) {
      if (!rev && visibleSurfs[i] == 0) continue;

      // Step size used when sliding an unprojectable corner.
      int toMove = 32;
      for (int j = 0; j < 4; j++) {
        sx[i][j] = vtxX[pointNo[visibleSurfs[i]][j]];
        sy[i][j] = vtxY[pointNo[visibleSurfs[i]][j]];
        sz[i][j] = vtxZ[pointNo[visibleSurfs[i]][j]];

        point[j] = new Projector();
        // a vertex that cannot be projected is moved along the box edge until it can
        if (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
          // With rev the corner slides in x toward the corner that differs from it only in x (1
          // toward 0, 0 toward 1, and so on); if it passes that corner's x still unprojectable,
          // drawBox returns and no later face is drawn.
          if (rev) {
            if (pointNo[visibleSurfs[i]][j] == 1){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sx[i][j] -= toMove;
                if (sx[i][j] < vtxX[0]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 2){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sx[i][j] -= toMove;
                if (sx[i][j] < vtxX[3]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 5){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sx[i][j] -= toMove;
                if (sx[i][j] < vtxX[4]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 6){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sx[i][j] -= toMove;
                if (sx[i][j] < vtxX[7]) return;
              }
            }

            else if (pointNo[visibleSurfs[i]][j] == 0){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sx[i][j] += toMove;
                if (sx[i][j] > vtxX[1]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 3){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sx[i][j] += toMove;
                if (sx[i][j] > vtxX[2]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 7){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sx[i][j] += toMove;
                if (sx[i][j] > vtxX[6]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 4){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sx[i][j] += toMove;
                if (sx[i][j] > vtxX[5]) return;
              }
            }
          } else {
            // Without rev the corner slides in y toward the corner that differs from it only in y
            // (0 toward 4, 4 toward 0, and so on), with the same early return.
            if (pointNo[visibleSurfs[i]][j] == 0){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sy[i][j] += toMove;
                if (sy[i][j] > vtxY[4]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 1){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])){
                sy[i][j] += toMove;
                if (sy[i][j] > vtxY[5]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 2){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])){
                sy[i][j] += toMove;
                if (sy[i][j] > vtxY[6]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 3){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])){
                sy[i][j] += toMove;
                if (sy[i][j] > vtxY[7]) return;
              }
            }

            else if (pointNo[visibleSurfs[i]][j] == 4){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])) {
                sy[i][j] -= toMove;
                if (sy[i][j] < vtxY[0]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 5){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])){
                sy[i][j] -= toMove;
                if (sy[i][j] < vtxY[1]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 6){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])){
                sy[i][j] -= toMove;
                if (sy[i][j] < vtxY[2]) return;
              }
            }else if (pointNo[visibleSurfs[i]][j] == 7){
              while (!point[j].displayPos((int)sx[i][j], (int)sy[i][j], (int)sz[i][j])){
                sy[i][j] -= toMove;
                if (sy[i][j] < vtxY[3]) return;
              }
            }
          }
        }
      }

      // Screen polygon from the projected corners plus the frame offset, closed by repeating
      // corner 0.
      x[0] = point[0].dcx + frmX;
      y[0] = point[0].dcy + frmY;

      x[1] = point[1].dcx + frmX;
      y[1] = point[1].dcy + frmY;

      x[2] = point[2].dcx + frmX;
      y[2] = point[2].dcy + frmY;

      x[3] = point[3].dcx + frmX;
      y[3] = point[3].dcy + frmY;

      x[4] = point[0].dcx + frmX;
      y[4] = point[0].dcy + frmY;
      Polygon poly = new Polygon(x, y, 5);


      Rectangle rect = new Rectangle(poly.getBounds());
      int Left, Top, Right, Bottom, deltaX, deltaY;

      // Right and Bottom hold the bounding box width and height, used as inclusive extents from
      // Left and Top, so the scan reaches one extra row and column that contains rejects.
      Left = (int)rect.getX();
      Top = (int)rect.getY();
      Right = (int)rect.getWidth();
      Bottom = (int)rect.getHeight();
      deltaX = deltaY = 0;

      // Rows above the array are skipped by starting the scan below them, and the first row at or
      // past h ends it.
      if (Top < 0) deltaY = -Top;
      for (int n = deltaY; n <= Bottom; n++) {
        int py = Top + n;
        if (py >= h)
          break;
        if (py >= 0) {
          int pn = py * w;
          // Columns left of 0 are skipped and the first column at or past w ends the row.
          if (Left < 0) deltaX = -Left;
          for (int m = deltaX; m <= Right; m++) {
            int pm = Left + m;
            if (pm < 0)
              continue;
            else if (pm >= w)
              break;
            if (!poly.contains(pm, py))
              continue;
            int col = surfCol[visibleSurfs[i]];
            int p = pn + pm;
            int r = (col >> 16) & 0xff;
            int g = (col >> 8) & 0xff;
            int b = col & 0xff;
            // A channel of 200 becomes 100 under Shade; under Shade2 it doubles to 400 and is
            // clamped to 255 below.
            if (Shade) {
              r = (int)(r * 0.5);
              g = (int)(g * 0.5);
              b = (int)(b * 0.5);
            }else if (Shade2) {
              r *= 2;
              g *= 2;
              b *= 2;
            }

            r = r > 255 ? 255 : r;
            g = g > 255 ? 255 : g;
            b = b > 255 ? 255 : b;
            // Only the 24 colour bits are written; the alpha bits of the pixel are left at zero.
            pix[p] = (r << 16) | (g << 8) | b;
          }
        }
      }
    }
  }

  // distance from the eye to the plane with normal (nA, nB, nC) through (cX, cY, cZ)
  double distanceHP(double nA, double nB, double nC,
    double cX, double cY, double cZ,
    double eyeX, double eyeY, double eyeZ) {
    double distance;
    double originD, D;

    // Both points go into the plane equation n·p + D = 0 and the gap is divided by |n|; with n =
    // (0, 1, 0), a plane point at y = -10 and the eye at y = 50, the result is |-50 - 10| / 1 =
    // 60.
    originD = -(nA * cX + nB * cY + nC * cZ);
    D = -(nA * eyeX + nB * eyeY + nC * eyeZ);

    distance = Math.abs(D - originD) / Math.sqrt(nA * nA + nB * nB + nC * nC);
    return distance;
  }

  // darkens the pixels covered by the box projected onto the y = 0 plane
  void drawShadow(int[] pix, int w, int h, int frmX, int frmY) {


    int[] x = new int[4];
    int[] y = new int[4];
    int[] dx = new int[5];
    int[] dy = new int[5];
    Polygon poly;
    int n = 5;
    Projector[] pnt = new Projector[4];

    // Each of the six faces is flattened to y = 0 and filled separately, so a pixel under two
    // footprints is darkened twice.
    for (int i = 0; i < 6; i++) {
      for (int j = 0; j < 4; j++) {
        pnt[j] = new Projector();
        // One corner that cannot be projected stops the whole shadow, leaving faces already filled
        // darkened.
        if (!pnt[j].displayPos(vtxX[pointNo[i][j]], 0.0, vtxZ[pointNo[i][j]])) return;
      }

      dx[0] = pnt[0].dcx + frmX;
      dy[0] = pnt[0].dcy + frmY;

      dx[1] = pnt[1].dcx + frmX;
      dy[1] = pnt[1].dcy + frmY;

      dx[2] = pnt[2].dcx + frmX;
      dy[2] = pnt[2].dcy + frmY;

      dx[3] = pnt[3].dcx + frmX;
      dy[3] = pnt[3].dcy + frmY;

      dx[4] = pnt[0].dcx + frmX;
      dy[4] = pnt[0].dcy + frmY;

      poly = new Polygon(dx, dy, n);

      Rectangle rect = new Rectangle(poly.getBounds());
      int Left, Top, Right, Bottom, deltaX, deltaY;
      Left = (int)rect.getX();
      Top = (int)rect.getY();
      Right = (int)rect.getWidth();
      Bottom = (int)rect.getHeight();
      deltaX = deltaY = 0;
      if (Top < 0) deltaY = -Top;
      // Same clipped scan of the bounding box as in drawBox.
      for (int j = deltaY; j <= Bottom; j++) {
        int py = Top + j;
        if (py >= h) break;
        if (py >= 0) {
          if (Left < 0) deltaX = -Left;
          for (int k = deltaX; k <= Right; k++) {
            int pm = Left + k;
            if (pm < 0) continue;
            else if (pm >= w) break;
            else if (poly.contains(pm, py)) {
              int p = py * w + pm;
              // Each channel drops by 20 and stops at 0: 0x503010 becomes 0x3C1C00.
              int r = ((pix[p] >> 16) & 0xff) - 20;
              int g = ((pix[p] >> 8) & 0xff) - 20;
              int b = (pix[p] & 0xff) - 20;
              r = r < 0 ? 0 : r;
              g = g < 0 ? 0 : g;
              b = b < 0 ? 0 : b;
              pix[p] = (r << 16) | (g << 8) | b;
            }
          }
        }
      }
    }
  }
}
