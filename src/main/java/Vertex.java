/**
 * One corner of a Face, held in world coordinates.
 */
class Vertex {
	public double rx, ry, rz;
}
