import java.applet.AudioClip;
import java.awt.Polygon;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, AdjustmentListener, ComponentListener  {

	private int 		gates = 10;
	private Gate    []	gate;
	private int 		boros = 4;
	private Boro   []	boro;
	private boolean []	isContiBeta; //for car-car collison
	private double []	finishBeta; 
	private int    []	boroStatus;
	/*	0:Normal, 1:Jump, 2:Fly */
	
	private int selB;
	
	//****** 壁 ******
	private Polygon[] plgGateBoro;
	
	//****** サウンド ******
	private boolean isSound;
	private AudioClip boro_bump;
	private AudioClip car_car;
	private AudioClip car_beacon;
	

	
	//*********************************************************************
	int[] moveBoro(int bn, int v, double[] rr, double[] ra){
	//ボロを動かし，ゲートの壁や他の車との衝突判定をするルーチン
	//	[0],[1],[2] = 当たった点 (当たらなければ -1)
	//*********************************************************************
		int[] hit = { -1, -1, -1}; //|bn...指定のbor|
		int i = 0;
		// Captured once before the loop, so chCleared compares against the Z at the start of the
		// whole move, not the previous step.
		double oldCZ = boro[bn].CZ; //for chCleared
		

		// Runs up to v sub-steps of rr and ra. It returns at the first gate or car contact, so the
		// remaining steps are skipped. If v <= 0, nothing moves and {-1,-1,-1} comes back.
		while(i < v){
			i++;
			
			//並進
			if(boro[bn].lowestE < 4 || boroStatus[bn] == 2){//ELEM_RRの横枠以外(=0,1,2,3)の部分が地面より下
				boro[bn].CX += rr[0];
				boro[bn].CY += rr[1];
				boro[bn].CZ += rr[2];
				boro[bn].elemPos();
			}
			//回転
			if(boro[bn].transRoll != 0){
				// While restoring, ra[0] is added each step until |alpha| is no larger than one
				// step. Then alpha snaps to 0 and the roll state clears. This keeps alpha from
				// overshooting past zero.
				if (boro[bn].isRestoreAlpha) {//回転の復元中
					//cancel rotalpha
					if (abs(boro[bn].alpha) > abs(ra[0])) {
						boro[bn].alpha = corrAngle180(boro[bn].alpha + ra[0]); //-直す
					} else {//復元完了
						boro[bn].alpha = 0;
						boro[bn].alphaV = 0;
						boro[bn].isRestoreAlpha = false;
						boro[bn].transRoll = 0;
					}
				} else { if (ra[0] != 0)boro[bn].alpha = corrAngle180(boro[bn].alpha + ra[0]); } //-直す	
				
				// The center is recomputed after a roll only when status is below 2.
				if(boroStatus[bn] < 2) boro[bn].centerPos(); //横回転したので
			}

			if(ra[1] != 0) boro[bn].beta = corrAngle360(boro[bn].beta + ra[1]);
			
			if (boro[bn].longiRoll != 0) {
				if (boro[bn].isRestoreGanma) {
					//cancel rotganma
					if (abs(boro[bn].ganma) > abs(ra[2])) {
						boro[bn].ganma = corrAngle180(boro[bn].ganma + ra[2]);
					} else {
						boro[bn].ganma = 0;
						boro[bn].ganmaV = 0;
						boro[bn].isRestoreGanma = false;
						boro[bn].longiRoll = 0;
					}
				} else {
					if (ra[2] != 0)
						boro[bn].ganma = corrAngle180(boro[bn].ganma + ra[2]);
				} 
				if(boroStatus[bn] < 2) boro[bn].centerPos(); //縦回転したので
			}
			
			boro[bn].elemPos();
			if(boroStatus[bn] == 2) chCleared(bn, oldCZ);
			
			
			
			//****** 屋根の内側にいたら 
			int gn = -1;
			// Only the first matching gate is tested per step, and only when the car reaches below
			// that gate's roof height.
			for(int g=0; g<gates; g++){
				if(plgGateBoro[g].contains(boro[bn].CX, boro[bn].CZ)
				 && boro[bn].lowestY < gate[g].height){ //屋根の下までえぐれている
					gn = g;
					break;
				}
			}
			if(0<=gn){
				Gate gt = gate[gn];
				
				for(int be=0; be<10; be++){
					for(int f=0; f<20; f++){
						int vn = gt.faces[f].vn;
						Face fc = gt.faces[f];
						//ゲートの中心 -> ボロ
						double[] cent = gt.faceCenter[f];
						// Signed distance of the element center from the face plane along its
						// normal. Only the positive (front) side can collide.
						double dis = (boro[bn].elem[be].CX - cent[0]) * fc.nx
								   + (boro[bn].elem[be].CY - cent[1]) * fc.ny
								   + (boro[bn].elem[be].CZ - cent[2]) * fc.nz;
						
						////\\\\面とボロが衝突しているか
						if(0<dis){
						 if(distanceHP(fc.nx, fc.ny, fc.nz, cent, boro[bn].elem[be].CX, boro[bn].elem[be].CY, boro[bn].elem[be].CZ) <= Boro.elemR[be]){
								
								// Foot of the perpendicular is center - n*dis. This is the exact
								// projection only if the normal has unit length.
								double parX = boro[bn].elem[be].CX - fc.nx * dis; //ボロ中心の垂線が当たった点
								double parY = boro[bn].elem[be].CY - fc.ny * dis;
								double parZ = boro[bn].elem[be].CZ - fc.nz * dis;
								
								//ボロの中心の垂線が面の内側にあるかないか
								int[] x = new int[vn];
								int[] y = new int[vn];
								int[] z = new int[vn];
								// Polygon takes ints, so vertices are truncated. The face is then
								// tested in a 2D axis-plane projection.
								for(int v2=0; v2<vn; v2++){x[v2] = (int) fc.v[v2].rx; y[v2] = (int) fc.v[v2].ry; z[v2] = (int) fc.v[v2].rz;}
								Polygon pXY = new Polygon(x,y,vn);
								Polygon pYZ = new Polygon(y,z,vn);
								Polygon pZX = new Polygon(z,x,vn);
								
								boolean from = false;
								// Vertical faces use YZ when mostly X-facing, XY when mostly
								// Z-facing, and both otherwise. Only faces with ny exactly ±1 use
								// ZX. Any other ny leaves from false, so such a face never
								// registers a hit.
								if(fc.ny == 0.0){//横と平面にそこそこ垂直な面
									if(abs(fc.nx) > 0.8){
										from = pYZ.contains(parY, parZ);
									} else if(abs(fc.nz) > 0.8) {
										from = pXY.contains(parX, parY);
									} else {
										from = pXY.contains(parX, parY) && pYZ.contains(parY, parZ);
									}
								} else if(abs(fc.ny) == 1.0){//平面(上下)
										from = pZX.contains(parZ, parX);
								}
								if(from){
									double d = abs(boro[bn].vel);
									// The push step is at least 1, so the while loops below always
									// move Z and eventually leave the bounded footprint.
									if(d<1.0) d = 1;
									
									//If the shot point is inside of the face
									boro[bn].CX += fc.nx * d;
									boro[bn].CY += fc.ny * d;
									boro[bn].CZ += fc.nz * d;
										
									if(boroStatus[bn] == 2){//jump
										double speX = boro[bn].jumpVX;
										double speY = boro[bn].VY;
										double speZ = boro[bn].jumpVZ;
										// spe = -(n·v), and v + 2*spe*n mirrors the velocity about
										// the face. Example: n=(1,0,0), v=(-5,0,0) gives spe=5 and
										// VX=5.
										double spe  = -fc.nx * speX - fc.ny * speY - fc.nz * speZ; //法線ベクトルと現速度ベクトルの内積 //(*)

										boro[bn].VX = speX + 2 * spe * fc.nx; 
										boro[bn].VY0 = speY + 2 * spe * fc.ny;
										boro[bn].VZ = speZ + 2 * spe * fc.nz;
										// Restarts the flight so the new VY0 takes effect from
										// time 0.
										boro[bn].jumpTime = 0; //初めから(*)の計算する
										
										if(be==2 || be==3){ //ボロの前の角か後の角が衝突した時
											// Tilt scales with speed. At vel = maxVel/2, ganma
											// drops by PI/8.
											boro[bn].ganma -= Math.PI/4 * boro[bn].vel / boro[bn].maxVel; //前傾
											boro[bn].ganmaV = -Math.PI/6;
											boro[bn].longiRoll = 2;
											boro[bn].isRestoreGanma = true;
											if(be==2){
												boro[bn].alpha -= Math.PI/6 * boro[bn].vel / boro[bn].maxVel; //アルファ更新
												boro[bn].alphaV = Math.PI/18;
												boro[bn].transRoll = 2;
												boro[bn].isRestoreAlpha = true;
											} else {
												boro[bn].alpha += Math.PI/6 * boro[bn].vel / boro[bn].maxVel; //アルファ更新
												boro[bn].alphaV = -Math.PI/18;
												boro[bn].transRoll = 2;
												boro[bn].isRestoreAlpha = true;
											}
										}
										
										//*** sound ***
										if(isSound){
											if(be==4 || be==5){
												if(distancePP(gt.CX-boro[selB].CX, 0, gt.CZ-boro[selB].CZ) < 1000) boro_bump.play();
											}
										}
										
										// A second push along the normal for status 2, on top of
										// the one above.
										boro[bn].CX += fc.nx * d;
										boro[bn].CY += fc.ny * d;
										boro[bn].CZ += fc.nz * d;
										if(boro[bn].CY < gt.height){ 
											if(f == 9 || f == 11){//上面
												// Walks X along the normal and Z away from the gate
												// center until the car leaves the footprint. Top
												// faces (9, 11) skip modeChange; other faces call it
												// for non-selected cars.
												if(boro[bn].CZ > gt.CZ)while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
													boro[bn].CX += fc.nx * d;
													boro[bn].CZ += d;
												}
												else while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
													boro[bn].CX += fc.nx * d;
													boro[bn].CZ -= d;
												}
											}else{
												if(boro[bn].CZ > gt.CZ)while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
													boro[bn].CX += fc.nx * d;
													boro[bn].CZ += d;
												}
												else while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
													boro[bn].CX += fc.nx * d;
													boro[bn].CZ -= d;
												}
												
												if(bn != selB) boro[bn].modeChange();
											}
										}
										hit[0] = (int)parX;
										hit[1] = (int)parY;
										hit[2] = (int)parZ;
										return hit;
									}
									
									//*** normal ***		
									if(f == 9 || f == 11){//上面
										if(boro[bn].CZ > gt.CZ)while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
											boro[bn].CX += fc.nx * d;
											boro[bn].CZ += d;
										}
										else while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
											boro[bn].CX += fc.nx * d;
											boro[bn].CZ -= d;
										}
									}else{
										if(boro[bn].CZ > gt.CZ)while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
											boro[bn].CX += fc.nx * d;
											boro[bn].CZ += d;
										}
										else while(plgGateBoro[gn].contains(boro[bn].CX, boro[bn].CZ)){
											boro[bn].CX += fc.nx * d;
											boro[bn].CZ -= d;
										}
										if(bn != selB) boro[bn].modeChange();
									}
									
									// Forward or backward tilt only on hits faster than 12.
									// Example: d=20 with maxVel=40 gives ganma = PI/6. Between 60°
									// and 120° ganma is left unchanged, but the restore is still
									// armed.
									if(12 < d){
										double ang = aCos(parX, parY, parZ, boro[bn].CX, boro[bn].CY, boro[bn].CZ);//法線とボロ車体の重心(=進行アルファ方向)との成す角
										double aa = abs(corrAngle180(boro[bn].beta-ang)); 
										
											if(aa < Math.PI/3){
												boro[bn].ganma =  Math.PI/3 * d / boro[bn].maxVel; 
												boro[bn].ganmaV = Math.PI/6; 
											} else if(Math.PI*2.0/3 < aa) {
												boro[bn].ganma = -Math.PI/3 * d / boro[bn].maxVel;
												boro[bn].ganmaV = -Math.PI/6; 
											} 
											boro[bn].longiRoll = 2;
											boro[bn].isRestoreGanma = true;
											
									}

									//*** sound ***
									if(isSound){
										if(distancePP(gt.CX-boro[selB].CX, 0, gt.CZ-boro[selB].CZ) < 2000) car_beacon.play();														
									}
									
									
									
									// Speed halves on each wall hit, and anything under 4 stops.
									// Example: 6 becomes 3, which becomes 0.
									boro[bn].vel *= 0.5;
									if (abs(boro[bn].vel) < 4) boro[bn].vel = 0; 
									boro[bn].velChanged();
									hit[0] = (int)parX;
									hit[1] = (int)parY;
									hit[2] = (int)parZ;
									return hit;
								}
							} 
						}
					}
				}
			}//if(0<=gn)
			
			//***** 車同士が近いか *****
			int[] cb = new int[boros];
			int cn = 0;
			for(int b=0; b<boros; b++){
				if(b != bn){
					if(distancePP(boro[bn].CX-boro[b].CX, boro[bn].CY-boro[b].CY, boro[bn].CZ-boro[b].CZ) < 100){
						cb[cn] = b;
						cn++;
					}
				}
			}
			
			//*** car-car collison judging ***
			for(int b=0; b<cn; b++){
				int bx = cb[b];
				for(int be1=0; be1<10; be1++){
					for(int be2=0; be2<10; be2++){
						// Sphere test between element be1 of this car and element be2 of the
						// other.
						if(distancePP(boro[bn].elem[be1].CX-boro[bx].elem[be2].CX, boro[bn].elem[be1].CY-boro[bx].elem[be2].CY, boro[bn].elem[be1].CZ-boro[bx].elem[be2].CZ) < Boro.elemR[be1]+Boro.elemR[be2]){

							double nx = boro[bn].CX-boro[bx].CX; //衝突平面の法線ベクトル
							double ny = boro[bn].CY-boro[bx].CY;
							double nz = boro[bn].CZ-boro[bx].CZ;
							double D = distancePP(nx, ny, nz);
							// When the centers coincide, no response is applied and the normal
							// stays zero, so the hit point is bx's element center.
							if(0 < D){
								boro[bn].vel *= 0.9;
								if(abs(boro[bn].vel) < 2) boro[bn].vel = 0;
								boro[bn].velChanged(); 
								
								nx = nx/D;
								ny = ny/D;
								nz = nz/D;
								
								//shot power
								double pow = abs((boro[bn].VX-boro[bx].VX)*nx+(boro[bn].VY-boro[bx].VY)*ny+(boro[bn].VZ-boro[bx].VZ)*nz);
								
								// Whichever car is higher is switched to status 2 with VY0 =
								// ny*pow. When ny is exactly 0, neither car is launched.
								if(0 < ny){
									boroStatus[bn] = 2;
									boro[bn].jumpTime = 0;
									boro[bn].VY0      = (     ny) * pow;
								}else if(ny < 0){
									boroStatus[bx] = 2;
									boro[bx].jumpTime = 0;
									boro[bx].VY0      = (     ny) * pow;
								}
								
								// Each car moves 2 units apart along the normal, so the total
								// separation is 4.
								boro[bn].CX += 2 * ( nx);
								boro[bn].CY += 2 * ( ny);
								boro[bn].CZ += 2 * ( nz);
								boro[bx].CX -= 2 * ( nx);
								boro[bx].CY -= 2 * ( ny);
								boro[bx].CZ -= 2 * ( nz);
								
								double r = aCos(nx, D, nz);
									
								// Kicks scale as pow/s. Example: pow=10 and s=80 give 0.125 rad.
								double s = boro[bn].maxVel + boro[bx].maxVel;
								// Only elements 0-3 of this car change its roll and yaw.
								if(be1 < 4){
									double a = corrAngle180(boro[bn].beta - r);
									if(0<a){ //shot point is right
										if(be1 == 0){ boro[bn].alpha += pow / s; boro[bn].alphaV = Math.PI/6; boro[bn].transRoll = 2; boro[bn].isRestoreAlpha = true; };
									}else{ //left
										if(be1 == 1){ boro[bn].alpha -= pow / s; boro[bn].alphaV =-Math.PI/6; boro[bn].transRoll = 2; boro[bn].isRestoreAlpha = true; };
									}
									a = abs(a);
									if(Math.PI/2<a){//後ろから衝突
										if(Math.PI*3/4<a){//左右の傾き
											if(be1 < 2){
												boro[bn].ganma += Math.PI/4*pow / s;
												boro[bn].ganmaV = Math.PI/6;
												boro[bn].longiRoll = 2;
												boro[bn].isRestoreGanma = true;
											}
										}	
										if(be1 != 0 && be1 != 2){
											boro[bn].beta = corrAngle360(boro[bn].beta - pow / s);
											// finishBeta gets a second kick on top of the already
											// updated beta. Example: beta 1.0 with a kick of 0.125
											// gives beta 1.125 and finishBeta 1.25.
											finishBeta[bn] = corrAngle360(boro[bn].beta - pow / s);
											boro[bn].betaV = -Math.PI/8;
										} else {
											boro[bn].beta = corrAngle360(boro[bn].beta + pow / s);
											finishBeta[bn] = corrAngle360(boro[bn].beta + pow / s);
											boro[bn].betaV = Math.PI/8;
										}
									}else{//前から衝突
										if(a<Math.PI/4){//左右の傾き
											if(be1 < 2){
												boro[bn].ganma -= Math.PI/4*pow / s; 
												boro[bn].ganmaV = -Math.PI/6;
												boro[bn].longiRoll = 2;
												boro[bn].isRestoreGanma = true;
											}
										}	
										if(be1 != 0 && be1 != 2){
											boro[bn].beta = corrAngle360(boro[bn].beta + pow / s);
											finishBeta[bn] = corrAngle360(boro[bn].beta + pow / s);
											boro[bn].betaV = Math.PI/8;
										} else {
											boro[bn].beta = corrAngle360(boro[bn].beta - pow / s);
											finishBeta[bn] = corrAngle360(boro[bn].beta - pow / s);
											boro[bn].betaV = -Math.PI/8;
										}
									}
									isContiBeta[bn] = true;
								}
								
								// The same response for the other car, with all signs mirrored.
								if(be2 < 4){
									double a = corrAngle180(boro[bx].beta - r);
									if(0<a){ //shot point is right
										if(be2 == 1){ boro[bx].alpha -= pow / s; boro[bx].alphaV =-Math.PI/6; boro[bx].transRoll = 2; boro[bx].isRestoreAlpha = true; };
									}else{ //left
										if(be2 == 0){ boro[bx].alpha += pow / s; boro[bx].alphaV = Math.PI/6; boro[bx].transRoll = 2; boro[bx].isRestoreAlpha = true; };
									}
									a = abs(a);
									if(Math.PI/2<a){//後ろから衝突
										if(Math.PI*3/4<a){//左右の傾き
											if(be2 < 2){
												boro[bx].ganma -= Math.PI/4*pow / s; 
												boro[bx].ganmaV = -Math.PI/6;
												boro[bx].longiRoll = 2;
												boro[bx].isRestoreGanma = true;
											}
										}	
										if(be2 != 0 && be2 != 2){
											boro[bx].beta = corrAngle360(boro[bx].beta + pow / s);
											finishBeta[bx] = corrAngle360(boro[bx].beta + pow / s);
											boro[bx].betaV = Math.PI/8;
										} else {
											boro[bx].beta = corrAngle360(boro[bx].beta - pow / s);
											finishBeta[bx] = corrAngle360(boro[bx].beta - pow / s);
											boro[bx].betaV = -Math.PI/8;
										}
									} else {//前から衝突
										if(a<Math.PI/4){//左右の傾き
											if(be2 < 2){
												boro[bx].ganma += Math.PI/4*pow / s; 
												boro[bx].ganmaV = Math.PI/6;
												boro[bx].longiRoll = 2;
												boro[bx].isRestoreGanma = true;
											}
										}	
										if(be2 != 0 && be2 != 2){
											boro[bx].beta = corrAngle360(boro[bx].beta - pow / s);
											finishBeta[bx] = corrAngle360(boro[bx].beta - pow / s);
											boro[bx].betaV = -Math.PI/8;
										} else {
											boro[bx].beta = corrAngle360(boro[bx].beta + pow / s);
											finishBeta[bx] = corrAngle360(boro[bx].beta + pow / s);
											boro[bx].betaV = Math.PI/8;
										}
									}
									isContiBeta[bx] = true;
								}
							}
							
							// The other car's mode changes even when the distance D was 0.
							if(bx != selB) boro[bx].modeChange();
							
							hit[0] = (int)(boro[bx].elem[be2].CX + Boro.elemR[be2] * nx);
							hit[1] = (int)(boro[bx].elem[be2].CY + Boro.elemR[be2] * ny);
							hit[2] = (int)(boro[bx].elem[be2].CZ + Boro.elemR[be2] * nz);
							
							//*** sound ***
							if(isSound){
								if(distancePP(boro[bx].CX-boro[selB].CX, 0, boro[bx].CZ-boro[selB].CZ) < 1000) car_car.play();
							}
							
							return hit;
						}
					}
				}
			}

			
		}
		
		
		
		return hit;
	}	
	//**************************************************************************
	
}
