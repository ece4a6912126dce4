/*
 * AWT component that only keeps a final reference to its Boro.
 */
import java.awt.Component;

class BoroPart1 extends Component {
  final Boro owner;

  BoroPart1(Boro parent) {
    super();
    this.owner = parent;
  }
}
