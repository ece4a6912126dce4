/**
 * Holds a polygon as an ordered array of Vertex references and derives its vertex centroid and
 * unit normal from the vertices' rx, ry, rz coordinates. The int constructor creates its own blank
 * vertices, while the other constructors store the Vertex objects they are given, so faces built
 * from one shared array see later coordinate changes. getFaceCenter and setFaceNormal read
 * coordinates only at call time, so they must be called again after vertices move. The normal is
 * stored in nx, ny, nz rather than returned.
 */
class Face {
	/**
	 * Number of corners, set equal to v.length by every constructor; the loops and the last-corner
	 * index in the methods below rely on it.
	 */
	public int vn;
	public Vertex v[];
	/**
	 * Stay at the default 0 until setFaceNormal runs, then hold a unit vector.
	 */
	public double nx,ny,nz;			// face normal

	/**
	 * Fills the array with new Vertex objects owned by this face alone; a vn of zero gives an
	 * empty face whose center is (0, 0, 0).
	 */
	public Face(int vn) {
		this.vn = vn;
		v = new Vertex[this.vn];
		for(int i=0; i<this.vn; i++) {
			v[i] = new Vertex();
		}
	}
	/**
	 * Stores the given references without copying, so a Vertex passed to several faces is shared
	 * and coordinate updates on it show in all of them; the larger fixed-count constructors below
	 * do the same.
	 */
	public Face(Vertex v0, Vertex v1, Vertex v2) {
		vn = 3;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3) {
		vn = 4;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4) {
		vn = 5;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4, Vertex v5) {
		vn = 6;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3,
			Vertex v4, Vertex v5, Vertex v6) {
		vn = 7;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3,
			Vertex v4, Vertex v5, Vertex v6, Vertex v7) {
		vn = 8;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4,
	            Vertex v5, Vertex v6, Vertex v7, Vertex v8, Vertex v9) {
		vn = 10;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
		v[8] = v8;
		v[9] = v9;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4,
				Vertex v5, Vertex v6, Vertex v7, Vertex v8, Vertex v9, Vertex v10) {
		vn = 11;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
		v[8] = v8;
		v[9] = v9;
		v[10] = v10;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4,
				Vertex v5, Vertex v6, Vertex v7, Vertex v8, Vertex v9, Vertex v10, Vertex v11) {
		vn = 12;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
		v[8] = v8;
		v[9] = v9;
		v[10] = v10;
		v[11] = v11;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4,
				Vertex v5, Vertex v6, Vertex v7, Vertex v8, Vertex v9, Vertex v10,
				Vertex v11, Vertex v12, Vertex v13) {
		vn = 14;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
		v[8] = v8;
		v[9] = v9;
		v[10] = v10;
		v[11] = v11;
		v[12] = v12;
		v[13] = v13;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4,
				Vertex v5, Vertex v6, Vertex v7, Vertex v8, Vertex v9, Vertex v10,
				Vertex v11, Vertex v12, Vertex v13, Vertex v14) {
		vn = 15;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
		v[8] = v8;
		v[9] = v9;
		v[10] = v10;
		v[11] = v11;
		v[12] = v12;
		v[13] = v13;
		v[14] = v14;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4,
				Vertex v5, Vertex v6, Vertex v7, Vertex v8, Vertex v9, Vertex v10,
				Vertex v11, Vertex v12, Vertex v13, Vertex v14, Vertex v15) {
		vn = 16;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
		v[8] = v8;
		v[9] = v9;
		v[10] = v10;
		v[11] = v11;
		v[12] = v12;
		v[13] = v13;
		v[14] = v14;
		v[15] = v15;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4,
				Vertex v5, Vertex v6, Vertex v7, Vertex v8, Vertex v9, Vertex v10,
				Vertex v11, Vertex v12, Vertex v13, Vertex v14, Vertex v15,
				Vertex v16, Vertex v17) {
		vn = 18;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
		v[8] = v8;
		v[9] = v9;
		v[10] = v10;
		v[11] = v11;
		v[12] = v12;
		v[13] = v13;
		v[14] = v14;
		v[15] = v15;
		v[16] = v16;
		v[17] = v17;
	}
	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3, Vertex v4,
				Vertex v5, Vertex v6, Vertex v7, Vertex v8, Vertex v9, Vertex v10,
				Vertex v11, Vertex v12, Vertex v13, Vertex v14, Vertex v15,
				Vertex v16, Vertex v17, Vertex v18, Vertex v19) {
		vn = 20;
		v = new Vertex[vn];
		v[0] = v0;
		v[1] = v1;
		v[2] = v2;
		v[3] = v3;
		v[4] = v4;
		v[5] = v5;
		v[6] = v6;
		v[7] = v7;
		v[8] = v8;
		v[9] = v9;
		v[10] = v10;
		v[11] = v11;
		v[12] = v12;
		v[13] = v13;
		v[14] = v14;
		v[15] = v15;
		v[16] = v16;
		v[17] = v17;
		v[18] = v18;
		v[19] = v19;
	}

	/**
	 * Averages rx, ry, rz by dividing each term by vn before adding, which gives the mean of the
	 * corners rather than the area centroid; e.g. a triangle with rx 0, 3 and 6 gives 0 + 1 + 2 =
	 * 3. A new array is returned on each call, and a vn of zero skips the loop and returns (0, 0,
	 * 0).
	 */
	double[] getFaceCenter() {
		double[] fc = {0, 0, 0};
		for(int i=0; i<vn; i++) {
			fc[0] += v[i].rx/vn;
			fc[1] += v[i].ry/vn;
			fc[2] += v[i].rz/vn;
		}
		return fc;
	}
	/**
	 * Takes edge u from v[0] to v[1] and edge w from v[0] to the last corner, forms the cross
	 * product w × u and scales it to unit length, so only these three corners affect the result;
	 * e.g. v[0] = (0,0,0), v[1] = (1,0,0) and last = (0,1,0) give (0, 0, -1).
	 */
	public void setFaceNormal() {
		double fux, fuy, fuz;
		double fvx, fvy, fvz;
		// For a triangle the last corner is v[2]; a vn below 2 makes the v[1] access go out of
		// bounds.
		int lin = vn - 1;
		fux = v[1].rx - v[0].rx;
		fuy = v[1].ry - v[0].ry;
		fuz = v[1].rz - v[0].rz;
		fvx = v[lin].rx - v[0].rx;
		fvy = v[lin].ry - v[0].ry;
		fvz = v[lin].rz - v[0].rz;
		nx = fuz*fvy - fuy*fvz;
		ny = fux*fvz - fuz*fvx;
		nz = fuy*fvx - fux*fvy;
		// If the three corners are collinear or coincide, dist is zero and the divisions leave NaN
		// in all three components.
		double dist = Math.sqrt(nx*nx + ny*ny + nz*nz);

		nx /= dist;
		ny /= dist;
		nz /= dist;
	}
}
