/*
 * AWT component that only keeps a final reference to its Boro.
 */
import java.awt.Component;

class BoroPart3 extends Component {
  final Boro owner;

  BoroPart3(Boro parent) {
    super();
    this.owner = parent;
  }
}
