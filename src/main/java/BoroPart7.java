/*
 * AWT component that only keeps a final reference to its Boro.
 */
import java.awt.Component;

class BoroPart7 extends Component {
  final Boro owner;

  BoroPart7(Boro parent) {
    super();
    this.owner = parent;
  }
}
