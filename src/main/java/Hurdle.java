import java.util.Comparator;

import javax.swing.JFrame;

public class Hurdle extends JFrame {
    //*--- HURDLE クラス ---*//

    public Hurdle() {
        setTitle("HURDLE");
        //MainPanel =========================
        MainPanel mp = new MainPanel();
        getContentPane().add(mp);
        // pack sizes the frame to the panel, so it must follow the add.
        pack();
    }

    public static void main(String[] args) {
        //Main =======================================================
        JFrame f = new Hurdle();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); //ウインドウを閉じる
        f.setVisible(true); //ウインドウ表示
    }

    class ObjDepthComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Larger distance sorts first and equal distances compare as 0. Both arguments must be
            // ObjDepth, or the cast throws.
            return Integer.compare(((ObjDepth) o2).distance, ((ObjDepth) o1).distance);
        }
    }
}
