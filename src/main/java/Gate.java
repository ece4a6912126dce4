/**
 * Builds a fixed arch-shaped mesh of 28 vertices and 20 quads from width, height and depth, places
 * it in world space, and precomputes each face's unit normal and center. The constructor fills
 * model coordinates in mdlX, mdlY and mdlZ, creates the shared Vertex objects and wires them into
 * Face quads. vtxPos then writes rotated and translated world coordinates into those same vertices
 * before normals and centers are taken. Every face gets the same color in col, and the int
 * constants name indices into faces.
 */
public class Gate {
	/******************************  Y(up)
	 *                |
	 *                |
	 *                |_______ X
	 *               /
	 *            Z /
	**********/
	private final double pi = Math.PI;
	/**
	 * Face count, and the length of faces, col and faceCenter.
	 */
	public static final int Fs = 4 + 4 + 12;   //20
	public static final int Vs = 4 + 12 + 12; //28
	/**
	 * Indices into faces: face 7 uses only vertices at model y equal to height, faces 6 and 8
	 * those at model z of -HW and HW, and faces 9 and 11 those at -HW+depth and HW-depth.
	 */
	public static final int TopFace = 7;
	public static final int LeftFace = 6;
	public static final int RightFace = 8;
	public static final int LeftInFace = 9;
	public static final int RightInFace = 11;

	public int HW, HD, height, radius;
	private int mdlX[];
	private int mdlY[];
	private int mdlZ[];

	public Vertex[] vertices;
	public Face[] faces;
	public int CX, CY, CZ;
	public double[][] faceCenter;
	public int[] col;

	public Gate(int width, int height, int depth, int CX, int CY, int CZ, int color) {
//Model data:
		this.height = height;
		// Integer halves, so an odd width of 101 gives an HW of 50; radius is the truncated
		// half-diagonal of the footprint, e.g. width 100 and depth 20 give HW 50, HD 10 and
		// (int)Math.sqrt(2600) = 50.
		HW = width /2; HD = depth /2; radius = (int)Math.sqrt(HW*HW + HD*HD);
		this.CX = CX; this.CY = CY; this.CZ = CZ;
		mdlX = new int[Vs]; mdlY = new int[Vs]; mdlZ = new int[Vs];

		// Vertices i and i+8 for i below 8 differ only in x (-HD versus HD), giving two copies of
		// one eight-point outline; vertices 16 to 27 add points on the top span.
		for(int i=0 ; i<8      ;i++) mdlX[i] = -HD;
		for(int i=8 ; i<16     ;i++) mdlX[i] =  HD;
		for(int i=16; i<16+4   ;i++) mdlX[i] = (i-16==0||i-16==3)? -HD:HD;
		for(int i=20; i<20+8   ;i++) mdlX[i] = (i-20==0||i-20==1||i-20==4||i-20==5)? -HD:HD;
		mdlY[0]=mdlY[1]=mdlY[4]=mdlY[5]=mdlY[8]=mdlY[9]=mdlY[12]=mdlY[13] = 0;
		mdlY[2]=mdlY[3]=mdlY[10]=mdlY[11] = height;
		mdlY[6]=mdlY[7]=mdlY[14]=mdlY[15] = height - depth;
		for(int i=16; i<16+4       ;i++) mdlY[i] =  height - depth;
		for(int i=20; i<20+8   ;i++) mdlY[i] = (i-20==0||i-20==3||i-20==4||i-20==7)? height : height - depth;
		mdlZ[0]=mdlZ[7]=mdlZ[8]=mdlZ[15] = -HW+depth;

		mdlZ[1]=mdlZ[2]=mdlZ[9]=mdlZ[10] = mdlZ[16]=mdlZ[17] = -HW;
		mdlZ[3]=mdlZ[4]=mdlZ[11]=mdlZ[12] = mdlZ[18]=mdlZ[19] = HW;
		mdlZ[5]=mdlZ[6]=mdlZ[13]=mdlZ[14] = HW - depth;
		// Vertices 20 to 27 sit at a fixed z of -40 or 40, whatever the width.
		for(int i=20; i<24   ;i++) mdlZ[i] = -40;
		for(int i=24; i<28   ;i++) mdlZ[i] = 40;

//Array declaration:
		vertices = new Vertex[Vs];
		faces = new Face[Fs];
		col = new int[Fs];
		faceCenter = new double[Fs][3];

//Vertices, Faces instantiation:
		for(int i = 0; i < Vs; i++) vertices[i] = new Vertex();
		// One color for every face; col is indexed like faces.
		for(int i = 0; i < Fs; i++) col[i] = color;

//Faces Defining:
		faces[ 0] = new Face(vertices[ 0],vertices[ 1],vertices[16],vertices[ 7]);
		faces[ 1] = new Face(vertices[24],vertices[25],vertices[21],vertices[20]);
		faces[ 2] = new Face(vertices[ 4],vertices[ 5],vertices[ 6],vertices[19]);
		faces[ 3] = new Face(vertices[ 9],vertices[ 8],vertices[15],vertices[17]);
		faces[ 4] = new Face(vertices[27],vertices[23],vertices[22],vertices[26]);
		faces[ 5] = new Face(vertices[13],vertices[12],vertices[18],vertices[14]);
		faces[ 6] = new Face(vertices[10],vertices[ 2],vertices[ 1],vertices[ 9]);
		faces[ 7] = new Face(vertices[24],vertices[20],vertices[23],vertices[27]);
		faces[ 8] = new Face(vertices[ 3],vertices[11],vertices[12],vertices[ 4]);
		faces[ 9] = new Face(vertices[ 8],vertices[ 0],vertices[ 7],vertices[15]);
		faces[10] = new Face(vertices[25],vertices[26],vertices[22],vertices[21]);
		faces[11] = new Face(vertices[ 6],vertices[ 5],vertices[13],vertices[14]);
		faces[12] = new Face(vertices[ 2],vertices[20],vertices[21],vertices[16]);
		faces[13] = new Face(vertices[24],vertices[ 3],vertices[19],vertices[25]);
		faces[14] = new Face(vertices[23],vertices[10],vertices[17],vertices[22]);
		faces[15] = new Face(vertices[11],vertices[27],vertices[26],vertices[18]);
		faces[16] = new Face(vertices[21],vertices[22],vertices[15],vertices[7]);
		faces[17] = new Face(vertices[14],vertices[26],vertices[25],vertices[6]);
		faces[18] = new Face(vertices[20],vertices[ 2],vertices[10],vertices[23]);
		faces[19] = new Face(vertices[ 3],vertices[24],vertices[27],vertices[11]);

		// Must come after the faces are wired and before the loop below, because the faces share
		// these Vertex objects and setFaceNormal and getFaceCenter read the rx, ry, rz values
		// written here.
		vtxPos();
		for(int i = 0; i < Fs; i++) {
			faces[i].setFaceNormal();
			faceCenter[i] = faces[i].getFaceCenter();
		}
	}
	// rotates the model 90 degrees about the Y axis and moves it to (CX, CY, CZ)
	private void vtxPos() {
		double xAngleR;
		double sxAngleS, cxAngleS;
		xAngleR = 90/180.* pi;
		sxAngleS = Math.sin(xAngleR);	cxAngleS = Math.cos(xAngleR);

		for(int i = 0; i < Vs; i++) {
			// Since cos 90° is about 6e-17 rather than 0, rx is model z plus CX apart from a tiny
			// x term, and rz is CZ minus model x; e.g. mdlX = -HD and mdlZ = HW give rx ≈ HW + CX
			// and rz ≈ HD + CZ.
			vertices[i].rx =  mdlX[i]*cxAngleS + mdlZ[i]*sxAngleS + CX;
			vertices[i].ry =  mdlY[i] + CY;
			vertices[i].rz = -mdlX[i]*sxAngleS + mdlZ[i]*cxAngleS + CZ;
		}
	}

}
