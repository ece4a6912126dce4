/*
 * AWT component that only keeps a final reference to its Boro.
 */
import java.awt.Component;

class BoroPart5 extends Component {
  final Boro owner;

  BoroPart5(Boro parent) {
    super();
    this.owner = parent;
  }
}
