/*
 * Models a body of ten spheres, each placed at a fixed model offset from a shared center. elemPos
 * turns those offsets by the angles alpha, beta and ganma and turns the leg spheres by the leg
 * phases. It then finds the lowest sphere, sets the landing flags and builds nine-triangle leg
 * panels from upper and lower sphere vertices. centerPos solves the same rotation backwards to get
 * the center from one sphere's position, so it depends on lowestE and elem positions from an
 * earlier elemPos call. The modeChange overloads pick a new speed and heading and call velChanged,
 * which derives the leg phase step.
 */
import java.util.Random;

public class Boro {
  private static final Random rand = new Random();
  private static final double pi = Math.PI;
  public static final int elems = 10;	// 素片数
  public static final int legFs = 9;	// 足の板数
  // 球体要素
  public Sphere[] elem = new Sphere[elems];
  // 速度
  public double vel;
  // 初期垂直速度
  public double VY0;
  // 補正後の垂直速度
  public double VY0sub;
  // 速度ベクトル
  public double VX, VY, VZ;
  // ジャンプの水平速度
  public double jumpVX, jumpVZ;
  // 回転角
  public double alpha, beta, ganma;
  // 回転速度
  public double alphaV, betaV, ganmaV;
  // 回転復帰中か
  public boolean isRestoreAlpha, isRestoreGanma;
  // 横回転移動
  public int transRoll;
  // 縦回転移動
  public int longiRoll;

  /**
   * Radius of each sphere, indexed like elem; elemPos subtracts it from a sphere's center Y to
   * find its lowest point.
   */
  public static final int[] elemR = new int[]{10, 10, 10, 10, 15, 15, 4, 4, 8, 8};
  public double CX, CY, CZ;	// 体の中心

  // 初期値と腕足の長さ
  private static final double sine = Math.sin(pi/6);
  private static final double cose = Math.cos(pi/6);
  /**
   * Derived entries with elemR[4] = 15: cos²(pi/6) = 0.75 gives -(int)11.25 = -11 for X, 45 +
   * (int)(15 × 0.5) = 52 for Y, and (int)(15 × 0.5 × 0.866) = 6 for Z.
   */
  public static final int[] iniMdlX = {10, 10, 0, 0, 0, 0, -(int)(elemR[4]*cose*cose), -(int)(elemR[4]*cose*cose), 0, 0};
  public static final int[] iniMdlY = {60, 60, 10, 10, 45, 25, 45+(int)(elemR[4]*sine), 45+(int)(elemR[4]*sine), 16, 16};
  public static final int[] iniMdlZ = {-10, 10, -10, 10, 0, 0, -(int)(elemR[4]*sine*cose), (int)(elemR[4]*sine*cose), -8, 8};
  public int armLength = 10;	// 腕長さ
  public int legLength = 12;	// 基本脚長さ
  public int legULength = 8;	// 上脚長さ
  /**
   * This initializer uses the default legLength of 12 and gives 24; the constructor recomputes it
   * from the passed leg length.
   */
  public int maxVel = legLength*2;	// 基本最高速度
  // 脚角
  public double legLAngle, legRAngle;	// 位相
  public double legDAngle;	// 位相移動量
  // 移動路割り
  public double inclineTrans;

  // 全体の要素モデル
  public double[] mdlX = new double[elems];
  public double[] mdlY = new double[elems];
  public double[] mdlZ = new double[elems];

  // 垂直方向で最低位置のY座標
  public int lowestY;
  // 垂直方向で最低位置の素片
  public int lowestE;
  // 着地判断
  public boolean isSoundL, isSoundR;
  // ジャンプ時間
  public double jumpTime;

  // 体の色
  public int[] col;
  // 素片の全面数
  public int totalElemFs;

  // 足の板［v0,v1,v2]
  public Face[] legLFaces, legRFaces;
  // 脚の上部(elem[8], elem[9])と下部(elem[2], elem[3])の頂点インデックス
  private int[] legLU, legRU;
  private int[] legLD, legRD;

  public Boro(int legLength, int[] col) {
    // 基本脚長さ
    this.legLength = legLength;
    // 基本最高速度
    maxVel = this.legLength*2;
    // 初期角度
    alpha = 0;
    beta = pi/2;
    ganma = 0;
    // 色
    this.col = col;
    // 要素の板数、点数
    int[] elemFs = {5, 5, 4, 4, 6, 9, 4, 4, 4, 4};
    int[] elemVs = {6, 6, 8, 8, 16, 18, 6, 6, 8, 8};
    totalElemFs = 0;
    // 板と点
    for (int i=0; i<elems; i++) {
      elem[i] = new Sphere(elemR[i], elemFs[i], elemVs[i], this.col[i]);
      totalElemFs += elem[i].Fs;
      // 初期値
      mdlX[i] = iniMdlX[i];
      mdlY[i] = iniMdlY[i];
      mdlZ[i] = iniMdlZ[i];
    }
    // 脚の上部、下部の頂点インデックス
    legLU = new int[5]; legRU = new int[5];
    legLD = new int[4]; legRD = new int[4];
    // With 4 faces and 8 points for sphere 8, the base is (4 − 3) × 8 = 8, so the upper left
    // indices are 9, 10, 12, 14 and 16.
    legLU[0] = (elemFs[8]-3)*elemVs[8]+1; legLU[1] = (elemFs[8]-3)*elemVs[8]+2;
    legLU[2] = (elemFs[8]-3)*elemVs[8]+4; legLU[3] = (elemFs[8]-3)*elemVs[8]+6;
    legLU[4] = (elemFs[8]-3)*elemVs[8]+8;
    // The right side uses the same base 8 but lists the indices in reverse order (9, 16, 14, 12,
    // 10), and legRD likewise mirrors legLD.
    legRU[0] = (elemFs[9]-3)*elemVs[9]+1; legRU[1] = (elemFs[9]-3)*elemVs[9]+8;
    legRU[2] = (elemFs[9]-3)*elemVs[9]+6; legRU[3] = (elemFs[9]-3)*elemVs[9]+4;
    legRU[4] = (elemFs[9]-3)*elemVs[9]+2;
    legLD[0] = 8; legLD[1] = 2; legLD[2] = 4; legLD[3] = 6;
    legRD[0] = 2; legRD[1] = 8; legRD[2] = 6; legRD[3] = 4;
    // 足の板モデル
    legLFaces = new Face[legFs]; legRFaces = new Face[legFs];
    for (int i=0; i<legFs; i++) {
      legLFaces[i] = new Face(3); // v[0]が常に上部点
      legRFaces[i] = new Face(3); // v[0]が常に上部点
    }
  }


  // 各要素の頂点位置
  public void elemPos() {
    // The sines and cosines are computed once per call; the expressions below apply one combined
    // rotation by alpha, beta and ganma to each model offset, then add the body center.
    double sina = Math.sin(alpha); double cosa = Math.cos(alpha);
    double sinb = Math.sin(beta); double cosb = Math.cos(beta);
    double sing = Math.sin(ganma); double cosg = Math.cos(ganma);
    //  座標系を素片中心の位置に同期
    for (int i=0; i<Boro.elems; i++) {
      // 中心点
      elem[i].CX = mdlX[i]*cosb*cosg +mdlY[i]*(-cosa*cosb*sing +sina*sinb) +mdlZ[i]*(sina*cosb*sing +cosa*sinb) +CX;
      elem[i].CY = mdlX[i]*sing +mdlY[i]*(cosa*cosg) +mdlZ[i]*(-sina*cosg) +CY;
      elem[i].CZ = mdlX[i]*(-sinb*cosg) +mdlY[i]*(cosa*sinb*sing +sina*cosb) +mdlZ[i]*(-sina*sinb*sing +cosa*cosb) +CZ;
      // 脚の素片は位相に応じて回転
      double gamma;
      // Leg spheres (2 and 8 left, 3 and 9 right) get an extra turn from their phase. For example,
      // a phase of pi/4 gives ganma − pi/4; a phase between pi/2 and pi holds at ganma − pi/2, and
      // a phase from pi up to 3pi/2 holds at ganma + pi/2.
      if (i==2 || i==8) {
        if (legLAngle>pi/2 && legLAngle<pi) {
          gamma = ganma -pi/2;
        } else if (legLAngle>=pi && legLAngle <3*pi/2) {
          gamma = ganma +pi/2;
        } else {
          gamma = ganma -legLAngle;
        }
      } else if (i==3 || i==9) {
        if (legRAngle>pi/2 && legRAngle <pi) {
          gamma = ganma -pi/2;
        } else if (legRAngle>=pi && legRAngle <3*pi/2) {
          gamma = ganma +pi/2;
        } else {
          gamma = ganma -legRAngle;
        }
      } else {
        gamma = ganma;
      }
      // 素片点の位置
      elem[i].vtxPos(alpha, beta, gamma);
    }

    // 垂直方向で最低位置の素片
    int lasE = lowestE;
    // Scans all spheres for the smallest center Y minus radius; on a tie the lower index wins, and
    // the value is truncated to int.
    lowestY = (int)(elem[0].CY-elemR[0]);
    lowestE = 0;
    for (int i=1; i<Boro.elems; i++) {
      double lowY = elem[i].CY-elemR[i];
      if (lowY< lowestY) {
        lowestY = (int)lowY;
        lowestE = i;
      }
    }
    // 着地判断
    if (lasE==2 && lowestE==3) {
      isSoundR = true;
    } else if (lasE==3 && lowestE==2) {
      isSoundL = true;
    }

    // 足の板
    legLFaces[0].v[0] = elem[8].vertices[legLU[0]];
    legLFaces[0].v[1] = elem[2].vertices[legLD[0]];
    legLFaces[0].v[2] = elem[2].vertices[legLD[1]];
    legLFaces[1].v[0] = elem[8].vertices[legLU[0]];
    legLFaces[1].v[1] = elem[8].vertices[legLU[4]];
    legLFaces[1].v[2] = elem[2].vertices[legLD[0]];
    legLFaces[2].v[0] = elem[8].vertices[legLU[4]];
    legLFaces[2].v[1] = elem[2].vertices[legLD[3]];
    legLFaces[2].v[2] = elem[2].vertices[legLD[0]];
    legLFaces[3].v[0] = elem[8].vertices[legLU[4]];
    legLFaces[3].v[1] = elem[8].vertices[legLU[3]];
    legLFaces[3].v[2] = elem[2].vertices[legLD[3]];
    legLFaces[4].v[0] = elem[8].vertices[legLU[3]];
    legLFaces[4].v[1] = elem[8].vertices[legLU[2]];
    legLFaces[4].v[2] = elem[2].vertices[legLD[3]];
    legLFaces[5].v[0] = elem[8].vertices[legLU[2]];
    legLFaces[5].v[1] = elem[2].vertices[legLD[2]];
    legLFaces[5].v[2] = elem[2].vertices[legLD[3]];
    legLFaces[6].v[0] = elem[8].vertices[legLU[2]];
    legLFaces[6].v[1] = elem[8].vertices[legLU[1]];
    legLFaces[6].v[2] = elem[2].vertices[legLD[2]];
    legLFaces[7].v[0] = elem[8].vertices[legLU[1]];
    legLFaces[7].v[1] = elem[2].vertices[legLD[1]];
    legLFaces[7].v[2] = elem[2].vertices[legLD[2]];
    legLFaces[8].v[0] = elem[8].vertices[legLU[1]];
    legLFaces[8].v[1] = elem[8].vertices[legLU[0]];
    legLFaces[8].v[2] = elem[2].vertices[legLD[1]];

    // The right leg joins sphere 9 to sphere 3 in the mirrored index order.
    legRFaces[0].v[0] = elem[9].vertices[legRU[0]];
    legRFaces[0].v[1] = elem[3].vertices[legRD[1]];
    legRFaces[0].v[2] = elem[3].vertices[legRD[0]];
    legRFaces[1].v[0] = elem[9].vertices[legRU[4]];
    legRFaces[1].v[1] = elem[9].vertices[legRU[0]];
    legRFaces[1].v[2] = elem[3].vertices[legRD[0]];
    legRFaces[2].v[0] = elem[9].vertices[legRU[4]];
    legRFaces[2].v[1] = elem[3].vertices[legRD[0]];
    legRFaces[2].v[2] = elem[3].vertices[legRD[3]];
    legRFaces[3].v[0] = elem[9].vertices[legRU[3]];
    legRFaces[3].v[1] = elem[9].vertices[legRU[4]];
    legRFaces[3].v[2] = elem[3].vertices[legRD[3]];
    legRFaces[4].v[0] = elem[9].vertices[legRU[2]];
    legRFaces[4].v[1] = elem[9].vertices[legRU[3]];
    legRFaces[4].v[2] = elem[3].vertices[legRD[3]];
    legRFaces[5].v[0] = elem[9].vertices[legRU[2]];
    legRFaces[5].v[1] = elem[3].vertices[legRD[3]];
    legRFaces[5].v[2] = elem[3].vertices[legRD[2]];
    legRFaces[6].v[0] = elem[9].vertices[legRU[1]];
    legRFaces[6].v[1] = elem[9].vertices[legRU[2]];
    legRFaces[6].v[2] = elem[3].vertices[legRD[2]];
    legRFaces[7].v[0] = elem[9].vertices[legRU[1]];
    legRFaces[7].v[1] = elem[3].vertices[legRD[2]];
    legRFaces[7].v[2] = elem[3].vertices[legRD[1]];
    legRFaces[8].v[0] = elem[9].vertices[legRU[0]];
    legRFaces[8].v[1] = elem[9].vertices[legRU[1]];
    legRFaces[8].v[2] = elem[3].vertices[legRD[1]];
    
  }


  // ボロの中心位置
  public void centerPos() {
    // Applies the elemPos rotation to the negated model offset of the lowest sphere. This places
    // the center so that sphere stays where elemPos last put it under the current angles.
    int lx = lowestE;
    double vx = elem[lx].CX; double vy = elem[lx].CY; double vz = elem[lx].CZ;
    double x3 = -mdlX[lx]; double y3 = -mdlY[lx]; double z3 = -mdlZ[lx];
    double sa = Math.sin(alpha); double ca = Math.cos(alpha);
    double sb = -Math.sin(beta); double cb = Math.cos(beta);
    double sg = Math.sin(ganma); double cg = Math.cos(ganma);
    CX = vx +(x3*cg -(y3*ca -z3*sa)*sg)*cb -(y3*sa +z3*ca)*sb;
    CY = vy +x3*sg +(y3*ca -z3*sa)*cg;
    CZ = vz +(x3*cg -(y3*ca -z3*sa)*sg)*sb +(y3*sa +z3*ca)*cb;
  }


  // 指定した素片の位置からボロの中心位置を求める
  public void centerPos(int l, double vx, double vy, double vz) {
    // Same calculation as above, but for sphere l placed at the given point instead of the lowest
    // sphere's current center.
    double x3 = -mdlX[l]; double y3 = -mdlY[l]; double z3 = -mdlZ[l];
    double sa = Math.sin(alpha); double ca = Math.cos(alpha);
    double sb = -Math.sin(beta); double cb = Math.cos(beta);
    double sg = Math.sin(ganma); double cg = Math.cos(ganma);
    CX = vx +(x3*cg -(y3*ca -z3*sa)*sg)*cb -(y3*sa +z3*ca)*sb;
    CY = vy +x3*sg +(y3*ca -z3*sa)*cg;
    CZ = vz +(x3*cg -(y3*ca -z3*sa)*sg)*sb +(y3*sa +z3*ca)*cb;
  }


  // 速度変更後の値調整（速度0なら回転を戻す）
  public void velChanged() {
    // At rest, any nonzero alpha or ganma gets a turn rate of pi/12 toward zero and its restore
    // flag, and leg motion stops.
    if (vel==0) {
      if (alpha>0) {
        alphaV = -pi/12;
        isRestoreAlpha = true;
        transRoll = 2;
      } else if (alpha<0) {
        alphaV = pi/12;
        isRestoreAlpha = true;
        transRoll = 2;
      }
      if (ganma>0) {
        isRestoreGanma = true;
        longiRoll = 2;
        ganmaV = -pi/12;
      } else if (ganma<0) {
        isRestoreGanma = true;
        longiRoll = 2;
        ganmaV = pi/12;
      }
      legDAngle = 0;
      inclineTrans = 0;
    } else {
      // 脚位相移動量
      legDAngle = vel/legLength;
      // A speed of 24 with a leg length of 12 gives a phase step of 2. inclineTrans is random in
      // [0, (maxVel − vel)/maxVel), so it is 0 at full speed.
      inclineTrans = rand.nextDouble()*(maxVel-vel)/maxVel;
    }
  }


  /**
   * Adds a random amount in [0, maxVel/2) to the speed and clamps it, then sets the leg step and
   * resets the tilt for the new speed.
   */
  public void modeChange() {
    // 移動速度[16-max]
    vel += rand.nextDouble()*maxVel/2;
    if (vel<16) vel = 16;
    else if (vel>maxVel) vel = maxVel;
    velChanged();
    // 回転変化
    alpha = 0;
    // 向きを±pi/6の範囲でずらす
    beta += rand.nextDouble()*pi/3 -pi/6;
    // Tilt grows with speed: at vel = maxVel it is −pi/4, and at half speed it is −pi/8.
    ganma = -pi/4*vel/maxVel;
  }


  /**
   * Takes the heading from the caller. From rest the speed starts in [1, maxVel/4 + 1); otherwise
   * it moves by a random amount in [−maxVel/4, maxVel/4).
   */
  public void modeChange(double beta) {
    // 移動速度[8-max]
    if (vel==0) vel += rand.nextDouble()*maxVel/4 +1;
    else vel += rand.nextDouble()*maxVel/2 -maxVel/4;
    // With maxVel = 24, a start from rest gives 1 to 7, which this clamp always raises to 8.
    if (vel<8) vel = 8;
    else if (vel>maxVel) vel = maxVel;
    velChanged();
    // 回転変化
    alpha = 0;
    this.beta = beta;
    ganma = -pi/4*vel/maxVel;
  }


  /**
   * Speed and heading come from the caller. The speed is raised to at least 8 but is not capped at
   * maxVel.
   */
  public void modeChange(double vel, double beta) {
    // 移動速度（最低8）
    this.vel = vel>8? vel: 8;
    velChanged();
    // 回転変化
    alpha = 0;
    this.beta = beta;
    // Above maxVel the tilt is limited: vel = 2 × maxVel would give −pi/2, which is clamped to
    // −pi/3.
    ganma = Math.max(-pi/4*this.vel/maxVel, -pi/3);	
  }

}
