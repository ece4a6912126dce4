/*
 * AWT component that only keeps a final reference to its Boro.
 */
import java.awt.Component;

class BoroPart6 extends Component {
  final Boro owner;

  BoroPart6(Boro parent) {
    super();
    this.owner = parent;
  }
}
