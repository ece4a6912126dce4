/**
 * One entry of MainPanel's per-frame depth sort: an object index, its distance from the eye and
 * whether it is drawn.
 */
class ObjDepth {
	int objNo;
	int distance;
	boolean visible;

	ObjDepth(int objNo, int distance, boolean visible) {
		this.objNo = objNo;
		this.distance = distance;
		this.visible = visible;
	}
}
