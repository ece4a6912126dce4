/*
 * AWT component that only keeps a final reference to its Boro.
 */
import java.awt.Component;

class BoroPart2 extends Component {
  final Boro owner;

  BoroPart2(Boro parent) {
    super();
    this.owner = parent;
  }
}
