import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import javax.swing.JPanel;

public class MainPanel extends JPanel	implements Runnable,	MouseListener,	KeyListener, ActionListener,	ItemListener,	AdjustmentListener,		ComponentListener	{        
    private java.awt.List lstTarget;
    private java.awt.Scrollbar sBarR, sBarG, sBarB;

    private java.awt.List lstBoro;
    private int elemStartIndex[][], belongToBoro[], belongToElem[];
    private int legLStartIndex, legRStartIndex;
    private int gateStartIndex, signalStartIndex;
    private int shipStartIndex;
    private int	dustStartIndex[], explStartIndex[];     
    private int clouds;
    private int cloudElems[], cloudStartIndex[], cloudElemBelongTo[];
    private int objs;
    private int objDisp[], objDistance[];
    private boolean objVisible[];
    private ObjDepth oDepth[];  
    private int gates = 10;
    private Gate gate[];
    private final int bodyCol[] = new int[8];   
    private int	boros = 4, preboros;
    private Boro boro[];
    private int boroDir[];
    private boolean isCleared[][];
    private boolean isContiBeta[];
    private double finishBeta[];
    private boolean isBoroGoal[];
    private Label 
 	    lblBP[],  lblBP0[], lblBPNo[],  
 	    lblRankNo[], lblBTValue[];
    private int boroStatus[];
    private boolean isBoroMoving[];
    private int nowBP[], timeRecord[];
    private String strTimeRecord[], strCleared[][];
    private int ranking[], boroRank[];
    private int selB, newSelB;

    private final int extgrndX[] = new int[4];
    private final int extgrndY[] = new int[4];
    private final int extgrndZ[] = new int[4];
    private Polygon extground;

    private final int borogrndX[] = new int[4];
    private final int borogrndY[] = new int[4];
    private final int borogrndZ[] = new int[4];
    private Polygon boroground;

    private Polygon plgGateBoro[];

    private int targetObj;    
    
    private int eyeRelX = -400, eyeRelY= 160;
    private double eyeDepression = 0.2;
    private AirShip ship = new AirShip();
    private boolean isBirdsEye = false;
    private boolean isDust[], isDustInc[] ;
    private int dustCount[];
    
    private int dusts[];
    private int dustSize[][], dustR[][];
    private double dustBlur[], dustPPR[][],  dustCX[][],  dustCY[][],  dustCZ[][];
    private double dustIniX[], dustIniY[], dustIniZ[];

    private int stageW, stageWValue, stageH, stageHValue;
    private int score[];
    private int NLimit, ELimit, SLimit, WLimit;
    
    private int c_BGM = 1, c_Sound = 1;
    private int c_score,    c_time, c_rank,    c_gboros;
    
    // dimensions for the Panel 
    public static int PanelWIDTH;
    public static int userPanelWIDTH;
    public static int	PanelHEIGHT;
    public static int	userPanelHEIGHT;
   
    private void initObjs()	{		
    	
    	score = new int[boros];
    	boro = new	Boro[boros];
    	elemStartIndex = new int[boros][10];
    	
    	dustStartIndex = new	int[boros];
    	explStartIndex = new int[boros];
 
        isDust = new boolean[boros];
        isDustInc = new boolean[boros];

        dustCount = new int[boros];
        
        dustBlur = new double[boros];
    	dustPPR = new	double[boros][6];
    	dustCX = new	double[boros][6];
    	dustCY = new	double[boros][6];
    	dustCZ = new	double[boros][6];
    	dustIniX = new	double[boros];
    	dustIniY = new	double[boros];
    	dustIniZ = new	double[boros];
		dustSize = new	int[boros][6];

        dustR = new	int[boros][6];
        dusts = new	int[boros];
    	
    	isBoroMoving = new boolean[boros];
        boroDir = new	int[boros];
    	nowBP = new	int[boros];
    	boroStatus = new int[boros];
    	isBoroGoal = new boolean[boros];
        
        timeRecord = new int[boros];
        strTimeRecord =	new String[boros];
    	ranking = new int[boros];
    	boroRank = new int[boros];
        isCleared = new boolean[boros][gates];
        strCleared = new String[boros][gates];
    	isContiBeta = new boolean[boros];
    	finishBeta = new	double[boros];
    	
    	Color senColor[] = new Color[boros];
    	Color senCor1[] = new Color[boros];
 
    	for (int b = 0; b < boros; b++) {
    		// Gives 20, 18, 16, 14, 12 for boros 0..4. From boro 5 on, the value falls below 12
    		// and is replaced by 12 plus intRand(10).
    		int dep1 = 20-b*2;
    		if (dep1 < 12) dep1 = 12 + intRand(10); 
        	int[] param = new int[10];
            param[3] = 0xff;		param[2] = 0xff;		param[1] = 0xff;	param[0] = 255;
        	param[4] = 0xaa4400;
        	param[5] = bodyCol[b];
            param[7] = param[6] = 39338;
            param[8] = param[9] = bodyCol[b];
        	boro[b] = new Boro( dep1, param);
            // for the Label color:
        	senColor[b] = new Color((bodyCol[b] >> 16) & 0xff, (bodyCol[b] >> 8) & 0xff, bodyCol[b] & 0xff);
        	// Bitwise complement inverts each RGB channel (0x00ff00 gives 0xff00ff). This keeps
        	// lblBTValue text in contrast with its boro-coloured background.
        	int colorC = ~bodyCol[b];
            senCor1[b] = new Color((colorC >> 16) & 0xff, (colorC >> 8) & 0xff, colorC & 0xff);
            }
    	
        gate = new Gate[gates];
        plgGateBoro = new Polygon[gates];

        for (int i = 0; i < gates; i++)	{
            gate[i] =	new Gate(200, 60, 8, 0, 0,  -i * 400, 0);            
            // A rectangle in the X-Z plane around each gate, 20 units larger than its half width
            // and half depth on every side.
            int temppX[] = {gate[i].CX - gate[i].HW -20, gate[i].CX + gate[i].HW +20,   gate[i].CX + gate[i].HW +20,  gate[i].CX - gate[i].HW -20}; 
            int temppZ[] = {gate[i].CZ - gate[i].HD -20, gate[i].CZ - gate[i].HD -20,   gate[i].CZ + gate[i].HD +20,  gate[i].CZ + gate[i].HD +20}; 
            plgGateBoro[i] = new Polygon(temppX, temppZ, 4);
        	}
        
        borogrndX[0] = gate[0].CX - gate[0].HW;
        borogrndX[1] = gate[0].CX + gate[0].HW;
        borogrndX[2] = gate[0].CX + gate[0].HW;
        borogrndX[3] = gate[0].CX - gate[0].HW;
        borogrndY[0] = 0;
        borogrndY[1] = 0;
        borogrndY[2] = 0;
        borogrndY[3] = 0;
        // Gates are built at Z = -i * 400, so gate[gates-1] lies furthest toward negative Z. The
        // boro ground runs from 800 past the last gate to 800 behind the first, as wide as gate 0.
        borogrndZ[0] = gate[gates-1].CZ - 800;
        borogrndZ[1] = gate[gates-1].CZ - 800;
        borogrndZ[2] = gate[0].CZ + 800;
        borogrndZ[3] = gate[0].CZ + 800;
        
        boroground = new Polygon(borogrndX, borogrndZ, 4);
        
        // The outer ground is the boro ground grown by 400 on every side.
        extgrndX[0] = borogrndX[0] - 400;
        extgrndX[1] = borogrndX[1] + 400;
        extgrndX[2] = borogrndX[1] + 400;
        extgrndX[3] = borogrndX[0] - 400;
        extgrndY[0] = 0;
        extgrndY[1] = 0;
        extgrndY[2] = 0;
        extgrndY[3] = 0;
        extgrndZ[0] = borogrndZ[0] - 400;
        extgrndZ[1] = borogrndZ[0] - 400;
        extgrndZ[2] = borogrndZ[2] + 400;
        extgrndZ[3] = borogrndZ[2] + 400;
        extground = new Polygon(extgrndX, extgrndZ, 4);
        
        // The movement limits lie a further 1200 in Z and 1100 in X beyond the outer ground.
        NLimit = extgrndZ[0] - 1200;
        SLimit = extgrndZ[2] + 1200;
        ELimit = extgrndX[2] + 1100;
        WLimit = extgrndX[0] - 1100;

        // Labels from the previous setup (preboros of them) are taken off the panel before the
        // arrays are replaced. On the first call the arrays are still null, and the
        // NullPointerException is ignored.
        for (int c = 0; c < preboros; c++) {
    		try {
    				remove(lblBP[c]);
    				remove(lblBP0[c]);
    				remove(lblBPNo[c]);
    				
    				remove(lblRankNo[c]);
    				remove(lblBTValue[c]);
    				
    		} catch (NullPointerException ee) {
    		}
    	}
    	
    	lblBP = new Label[boros];
    	lblBP0 = new Label[boros];
    	lblBPNo = new Label[boros];
    	lblRankNo = new Label[boros];
    	lblBTValue = new Label[boros];
  
   	 for (int b = 0; b < boros; b++) {
		lblBP[b] = new Label("●", Label.CENTER);
		lblBP[b].setFont(new Font("SansSerif", Font.PLAIN, 8));
		lblBP[b].setForeground(senColor[b]);   
        add(lblBP[b]);        
        lblBP0[b] = new Label("▲", Label.CENTER);
		lblBP0[b].setFont(new Font("SansSerif", Font.PLAIN, 12));
		lblBP0[b].setForeground(senColor[b]);   
        add(lblBP0[b]);
        lblBPNo[b] = new Label( Integer.toString(b), Label.CENTER);
		lblBPNo[b].setFont(new Font("SansSerif", Font.PLAIN, 12));
		lblBPNo[b].setForeground(senColor[b]);                  
        add(lblBPNo[b]);
        lblRankNo[b] = new Label( Integer.toString(b+1)+".", Label.RIGHT);
		lblRankNo[b].setFont(new Font("SansSerif", Font.PLAIN, 12));
		lblRankNo[b].setBackground( new Color(0x004444));                
		lblRankNo[b].setForeground( new Color(0xffffff));                
        add(lblRankNo[b]);
        lblRankNo[b].setVisible(false);
        lblBTValue[b] = new Label("", Label.RIGHT );
		lblBTValue[b].setBackground(senColor[b]);
		lblBTValue[b].setForeground(senCor1[b]);
		lblBTValue[b].setFont(new Font("SansSerif", Font.PLAIN, 12));
        add(lblBTValue[b]);
        lblBTValue[b].setVisible(false);
            }
        
        // Items are removed from the end so the remaining indices do not shift.
        for (int i = lstTarget.getItemCount() - 1; i > -1; i--)	lstTarget.remove(i);
        for (int i = 0; i < boros; i++)	lstTarget.add("boro " + i, i);        
		int itemNum = lstTarget.getItemCount();
		// boros may have shrunk, so the selection is clamped to the last remaining item.
		if (targetObj > itemNum - 1) targetObj = itemNum - 1;
		lstTarget.select(targetObj);
    	lstTarget.makeVisible(targetObj);
    	sBarR.setValue((int)(bodyCol[targetObj] >> 16)	& 0xff);
    	sBarG.setValue((int)(bodyCol[targetObj] >> 8)	& 0xff);
    	sBarB.setValue((int)bodyCol[targetObj]	& 0xff);
        for (int i = lstBoro.getItemCount() - 1; i > -1; i--)	lstBoro.remove(i);
        for (int i = 0; i < boros; i++)	lstBoro.add("boro " + i, i);        
		int itemNum2 = lstBoro.getItemCount();
		// Same clamp for the selected boro. newSelB is synced so no pending change is left over.
		if (selB > itemNum2 - 1) selB = itemNum2 - 1;
		newSelB = selB;
		lstBoro.select(selB);
    	lstBoro.makeVisible(selB);
    	
    }

    private void setStartIndex() {
    	int total = 0, d=0;
        
        for (int i = 0; i < boros; ++i)
            total += boro[i].totalElemFs;
        
        belongToBoro = new int[total];
        belongToElem = new int[total];

        // belongToBoro and belongToElem map each absolute facet index back to its boro and element
        // (10 elements per boro).
        d = 0;	// running absolute index over all facets
        for (int h = 0; h < boros; h++) {
            for (int i = 0; i < 10; i++) {
              elemStartIndex[h][i] = d;
                for (int j = 0;	j <	boro[h].elem[i].Fs;	j++) {
                	belongToBoro[d] = h;	belongToElem[d] = i;   d++;
                }
            }
        }

        // One flat index space in this order: boro facets, 9 left-leg and 9 right-leg slots per
        // boro, 20 per gate, 12 signal, 188 ship, 6 dust per boro, 1 explosion per boro, then the
        // cloud elements. With boros 4 and gates 10, legR = legL + 36, gate = legR + 36, signal =
        // gate + 200.
        legLStartIndex = elemStartIndex[boros-1][9] + boro[boros-1].elem[9].Fs;
        legRStartIndex = legLStartIndex + (9 * boros);
        gateStartIndex = legRStartIndex + (9 * boros);
 	
        signalStartIndex= (gateStartIndex + 20 * gates) ;        
        shipStartIndex= signalStartIndex + 12 ;
        
        // 188 slots are reserved for the ship's polygons
        for (int h = 0; h < boros; h++) dustStartIndex[h] =	shipStartIndex + 188 + h * 6;
        // dustStartIndex[boros-1] + 6 is the end of the last dust block, so the explosion slots
        // follow it directly.
        for (int h = 0; h < boros; h++) explStartIndex[h] = dustStartIndex[boros -1] + 6 + h; 
        cloudStartIndex = new int[clouds];
        // Needs clouds >= 1, or this line and objs below go out of bounds.
        cloudStartIndex[0] = explStartIndex[boros -1] + 1;

        total = 0;
        for (int i = 0;	i <	clouds;	i++)	{
           for (int j = 0;	j <	cloudElems[i];	j++)	{
                total = total + 1;
            }
        }
        cloudElemBelongTo = new int[total];
        
        for (int j = 0;	j <	cloudElems[0];	j++)	{
            cloudElemBelongTo[j] = 0;
        }
           
        d = cloudElems[0];
        for (int i = 1;	i <	clouds;	i++)	{
            cloudStartIndex[i] = cloudStartIndex[i-1] + cloudElems[i-1];
            for (int j = 0;	j <	cloudElems[i];	j++)	{
                cloudElemBelongTo[d] = i;
                d = d + 1;
            }
        }
        objs = cloudStartIndex[clouds-1] + cloudElems[clouds -1];
        System.out.println(objs);
        
        objDisp = new int[objs];
        objDistance = new int[objs];
        oDepth = new ObjDepth[objs];
        objVisible = new boolean[objs];
        
        // The display order starts as the identity permutation.
        for (int i = 0;	i < objs;	i++)	
         objDisp[i] = i;
    }    
    
    // Cookie保存
    void setCookie() {     // to save cookie       
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter("info.txt"));
            String strCookie = "";
            // Every value ends with ',' (the last one too), since getCookie finds each value's end
            // by the next comma.
            strCookie = strCookie + "width=" + Integer.toString(userPanelWIDTH)+ ",";
            strCookie = strCookie + "height=" + Integer.toString(userPanelHEIGHT)+ ",";
            strCookie = strCookie + "bgm=" + Integer.toString(c_BGM) + ",";
            strCookie = strCookie + "sound=" + Integer.toString(c_Sound) + ",";
            strCookie = strCookie + "eyeLen=" +  Integer.toString(Projector.eyeLen) + ",";
            strCookie = strCookie + "eyeX="+  Integer.toString(eyeRelX) + ",";
            strCookie = strCookie + "eyeY=" +  Integer.toString(eyeRelY) + ",";
            strCookie = strCookie + "eyeDepression=" +  Double.toString(eyeDepression) + ",";
            strCookie = strCookie + "selB=" + Integer.toString(selB) + ",";
            strCookie = strCookie + "boros=" + Integer.toString(boros) + ",";
           // All 8 colours are saved whatever boros is, so the field count stays fixed for the
           // positional reader.
           for (int i = 0; i < 8; i++){
            	strCookie = strCookie + "bodyCol" + i + "=" + Integer.toString(bodyCol[i]) + ",";
            }
            strCookie = strCookie + "score=" + Integer.toString(c_score) + ",";
            strCookie = strCookie + "time=" + Integer.toString(c_time) + ",";
            strCookie = strCookie + "rank=" + Integer.toString(c_rank) + ",";
            strCookie = strCookie + "gboros=" + Integer.toString(c_gboros) + ",";
            System.out.println("SET=" + strCookie);
    		bw.write( strCookie);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError nc) {
          nc.printStackTrace();
        }
       // Focus goes back to the panel so its KeyListener keeps receiving keys.
       requestFocusInWindow(); 
    }

    // Cookie読み込み
    private void getCookie() {	    // to read cookie with FileReader
     // Stays -1 when no readable file exists, because every read or parse failure is only printed.
     c_rank = -1;
     try {
       BufferedReader br = new BufferedReader(new FileReader("info.txt"));
       String line;
       int startPos;
       int endPos;

       // Fields are read by position, not by key: each value runs from the next '=' to the
       // following ','. The order here must match the write order in setCookie exactly. If a line
       // has too few fields, parsing throws partway, so the fields read before that keep their new
       // values.
       while ((line= br.readLine()) != null)    {
           startPos  = line.indexOf("=")+1;
           endPos = line.indexOf(",", startPos);
           userPanelWIDTH = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           userPanelHEIGHT = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_BGM = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_Sound = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           Projector.eyeLen = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           eyeRelX = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           eyeRelY = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           eyeDepression = Double.parseDouble(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           selB = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           boros = Integer.parseInt(line.substring(startPos, endPos));
           // bodyCol has only 8 entries, so any per-boro colour lookup needs boros capped at 8.
           if (boros > 8) boros = 8;
           for (int i = 0; i < 8; i++){
               startPos  = line.indexOf("=", endPos)+1;
               endPos = line.indexOf(",", startPos);
               bodyCol[i] = Integer.parseInt(line.substring(startPos, endPos));
             }
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_score = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_time = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_rank = Integer.parseInt(line.substring(startPos, endPos));
           startPos  = line.indexOf("=", endPos)+1;
           endPos = line.indexOf(",", startPos);
           c_gboros = Integer.parseInt(line.substring(startPos, endPos));
      	   // The bird's-eye flag is not stored. It is derived from the loaded eye height.
      	   isBirdsEye = (eyeRelY > 400);
           System.out.println("Get=" + line);
       }
       
     }  catch(NullPointerException ne) {
         ne.printStackTrace();
     }  catch (NoClassDefFoundError nc) {
         nc.printStackTrace();
     } catch (NumberFormatException nf) {
         nf.printStackTrace();
     } catch (Exception ee){
       ee.printStackTrace();
     } 
// Stored sizes are checked against the panel: a width outside 500..PanelWIDTH becomes PanelWIDTH,
// and a height outside 400..PanelHEIGHT becomes half of PanelHEIGHT (PanelHEIGHT 800 and stored
// 300 give 400). This also runs when the file was missing or unreadable.
if (userPanelWIDTH < 500  || userPanelWIDTH > PanelWIDTH){
	  userPanelWIDTH =     PanelWIDTH;
     }
       
if ( userPanelHEIGHT< 400 || userPanelHEIGHT > PanelHEIGHT){
	  userPanelHEIGHT = PanelHEIGHT/2;
}
    // The stage is 100 narrower than the user width.
    stageW = stageWValue = userPanelWIDTH -100;
    stageH = stageHValue = userPanelHEIGHT;
    requestFocusInWindow(); 
}
}
