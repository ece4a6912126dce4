/*
 * Orders ObjDepth objects by distance, largest first; equal distances compare as 0, and
 * non-ObjDepth arguments fail the cast.
 */
import java.util.Comparator;

class ObjDepthComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        if (((ObjDepth) o1).distance < ((ObjDepth) o2).distance) {
            return 1;
        } else if (((ObjDepth) o1).distance > ((ObjDepth) o2).distance) {
            return -1;
        } else {
            return 0;
        }
    }
}
