/*
 * AWT component that only keeps a final reference to its Boro.
 */
import java.awt.Component;

class BoroPart4 extends Component {
  final Boro owner;

  BoroPart4(Boro parent) {
    super();
    this.owner = parent;
  }
}
