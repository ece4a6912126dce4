import java.awt.Label;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseListener,KeyListener,ActionListener,ItemListener,AdjustmentListener,ComponentListener{
	private Label				lblSValue;
	private int gates=10;
	private int redGate;
	private Gate[]			gate;
	private Boro[]			boro;
	private int[]				boroDir;
	private boolean[][]	isCleared;
	private int[]				nowBP;
	private String[][]	strCleared;
	private int selB;
	private final int[]	borogrndZ=new int[4];
	private int gameStatus;
	private ArrowFace				arrow;
	private long						begunTime;		//for Score
	private int[]						score;
	
	// Checks whether boro n has passed through its next gate (forward direction) or its previous
	// gate (reverse direction); updates the cleared state, the score and the gate highlight.
	private void chCleared(int n,double pRZ) {
		int j=nowBP[n];
		double pCY=boro[n].elem[5].CY;
		if(boroDir[n]==0){
			// In the forward direction a gate counts only after the previous one is cleared, and
			// only when this step carries Z from above the gate's CZ to below it, higher than its
			// height and within its half width.
			if((j==0||(j>0&&j<gates&&isCleared[n][j-1]))
			&&(pRZ>gate[j].CZ
				&&boro[n].CZ<gate[j].CZ
				&&pCY>gate[j].height
				&&boro[n].CX>-gate[j].HW
				&&boro[n].CX<gate[j].HW)){
				isCleared[n][j]=true;
				strCleared[n][j]=Integer.toString(j);
				nowBP[n]=++j;
				if(j<gates){
					// j already points at the next gate. Score adds distance per elapsed
					// millisecond times 1000; for example, 500 units over 2000 ms adds 250.
					score[n]+= (int)(((borogrndZ[2]-gate[j].CZ)/(double)(System.currentTimeMillis()-begunTime))*1000);
				}else{
					score[n]+= (int)(((borogrndZ[2]-borogrndZ[0])/(double)(System.currentTimeMillis()-begunTime))*1000);
				}
				if(n==selB){
					if(j<gates){
						redGate=j;
						for(int k=0;k<20;k++)gate[j].col[k]=0xffff;
						arrow.CZ=gate[j].CZ;
					}else{
						redGate=-1;
						arrow.CZ=borogrndZ[0];
					}
					arrow.vtxPos();
					for(int k=0;k<20;k++)gate[j-1].col[k]=0xbbbb;
					if(gameStatus>1){
lblSValue.setText(Integer.toString(score[selB]));
					}
				}
			}
		}else{
			// In reverse, j==gates means every gate was passed. The gate to re-cross, moving
			// toward larger Z, is j-1.
			if(j==gates||(j>0&&j<gates&&isCleared[n][j])){
				j--;
				if((pRZ<gate[j].CZ
					&&boro[n].CZ>gate[j].CZ
					&&pCY>gate[j].height
					&&boro[n].CX>-gate[j].HW
					&&boro[n].CX<gate[j].HW)){
					nowBP[n]=j;
					isCleared[n][j]=true;
					strCleared[n][j]=Integer.toString(j);
					score[n]+= (int)((((borogrndZ[2]-borogrndZ[0])+(gate[j].CZ-borogrndZ[0]))/(double)(System.currentTimeMillis()-begunTime))*1000);
					if(n==selB){
if(gameStatus>1)lblSValue.setText(Integer.toString(score[selB]));
						if(nowBP[n]>0){
							redGate=j-1;
							for(int k=0;k<20;k++)gate[j-1].col[k]=0xffff;
							arrow.CZ=gate[j-1].CZ;
						}else{
							redGate=-1;
							arrow.CZ=borogrndZ[2];
						}
						arrow.vtxPos();
						for(int k=0;k<20;k++)gate[j].col[k]=0xbbbb;
					}
				}
			}
		}
	}
}
