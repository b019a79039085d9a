package pscs;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import pscs.connect.Connect;

public class FrmPSCS extends JFrame {

    public APP app = new APP(this);

    // Font parameters for print
    Font fontPrint;

    String[] tableETP_FieldName;
    String[] tableIPM_FieldName;
    public JTable tableETP;
    public JTable tableIPM;
    public Connect conn;
    DateFormat dateFormat;

    // Variables for log data print
    class LOG {

        int sampling = 1; // Sampling interval

        long startTime = 0;                       // Time of log start
        Date startDateTime = null;       // Date-time of log start
        String desc = "";           // Log description

        int index = 0;         // Data index

        ArrayList<PairVC> arr;  // Voltage-current log data

        LOG() {
            arr = new ArrayList<>();
        }

    }

    // Log data
    LOG logN;
    LOG logO;

    public ResourceBundle lang;
    JTabbedPane panTab;
    public PanInternalTimedProgram panITP;
    public Cpts cpts;
    Box box;

    // ********************** Print ITP, ETP, IPM or LOG *****************************
    // ********************* Print ITP, ETP or IPM object ****************************
    void print_ItpEtpIpm(Graphics g, int width, int height) {

        int row = 0, col = 1;
        String text = "";
        int boxLeft = 20, boxTop = 90, boxHeight = 10, boxWidth = (width - boxLeft * 2), colWidth = 10, rowHeight = 20;

        g.setColor(Color.black);
        g.setFont(fontPrint);

        // Check ITP panel selection
        if (panTab.getSelectedComponent().getName().equals("ITP")) {
            // Calculate number of rows
            for (int i = 0; i < panITP.table.getRowCount(); i++) {
                text = panITP.table.getValueAt(i, 3).toString();
                text = text.replace(":", "");
                // Rows count only up to the first one whose time (column 3, colons removed) reads
                // as 0 or less. Everything after it is left off the printout.
                if (func.getInt(text) <= 0) {
                    break;
                }
                row = i + 1;
            }
            col = 4;

        } // Check ETP panel selection
        else if (panTab.getSelectedComponent().getName().equals("ETP")) {
            // Calculate number of rows
            for (int i = 0; i < tableETP.getRowCount(); i++) {
                text = tableETP.getValueAt(i, 3).toString();
                text = text.replace(":", "");
                if (func.getInt(text) <= 0) {
                    break;
                }
                row = i + 1;
            }
            col = 5;
        } // Get IPM
        else {
            // IPM always has three rows, one per preset radio button, and three columns.
            row = 3;
            col = 3;
        }

        // Set column width
        colWidth = boxWidth / col;

        // *********************** Print ITP ************************
        if (panTab.getSelectedComponent().getName().equals("ITP")) {

            // Draw title
            text = lang.getString("Lang_Internal_Timed_Program");
            g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, 47);

            // Draw description
            text = lang.getString("Lang_Description") + ": " + cpts.txtDescI.getText();
            g.drawString(text, boxLeft, 77);

            for (int i = 0; i < col; i++) {
                text = panITP.table.getColumnName(i);
                g.drawString(text, (boxLeft + colWidth * i) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + 10);
            }

            for (int r = 0; r < row; r++) {
                for (int c = 0; c < col; c++) {
                    if (c == 1 || c == 2) {
                        text = conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(panITP.table.getValueAt(r, c));
                    } else {
                        text = panITP.table.getValueAt(r, c).toString();
                    }
                    g.drawString(text, (boxLeft + colWidth * c) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + rowHeight * (r + 1) + 10);
                }

            }

            // *********************** Print ETP ************************
        } else if (panTab.getSelectedComponent().getName().equals("ETP")) {

            // Draw title
            text = lang.getString("Lang_External_Timed_Program");
            g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, 47);

            // Draw description
            text = lang.getString("Lang_Description") + ": " + cpts.txtDescE.getText();
            g.drawString(text, boxLeft, 77);

            for (int i = 0; i < col; i++) {
                text = tableETP_FieldName[i];
                g.drawString(text, (boxLeft + colWidth * i) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + 10);
            }

            // Centres the 10 px checkbox in column 4. With colWidth 112: 20 + 448 + 56 - 5 = 519.
            int x1 = boxLeft + colWidth * 4 + colWidth / 2 - 5;
            int y1;
            // Draw table data
            for (int r = 0; r < row; r++) {
                // Column 4 is left out here; it is drawn as a checkbox below.
                for (int c = 0; c < col - 1; c++) {
                    if (c == 1) {
                        text = conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(tableETP.getValueAt(r, c));
                    } else if (c == 2) {
                        text = conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(tableETP.getValueAt(r, c));
                    } else {
                        text = tableETP.getValueAt(r, c).toString();
                    }
                    g.drawString(text, (boxLeft + colWidth * c) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + rowHeight * (r + 1) + 10);
                }

                // Draw checkbox
                y1 = boxTop + rowHeight * (r + 1) + 1;
                g.drawRect(x1, y1, 10, 10);
                // Draw check mark
                if (Boolean.parseBoolean(tableETP.getValueAt(r, 4).toString())) {
                    g.drawLine(x1 + 3, y1 + 4, x1 + 3, y1 + 7);
                    g.drawLine(x1 + 3, y1 + 7, x1 + 8, y1 + 2);
                }

            }

            // *********************** Print IPM ************************
        } else {

            // Draw title
            text = lang.getString("Lang_Internal_Preset_Memory");
            g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, 47);

            // Draw description
            text = lang.getString("Lang_Description") + ": " + cpts.txtDescM.getText();
            g.drawString(text, boxLeft, 77);

            for (int i = 0; i < col; i++) {
                text = tableIPM_FieldName[i];
                g.drawString(text, boxLeft + colWidth * i + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + 10);
            }

            // Uses the width of text, which still holds the last header drawn by the loop above.
            // Moving that loop changes where the radio buttons land.
            int x1 = boxLeft + (colWidth - g.getFontMetrics().stringWidth(text)) / 2 + 5;
            // Draw table data
            for (int r = 0; r < row; r++) {

                // Draw radio button
                if (r == 0) {
                    text = cpts.rbtSetM1.getText();
                } else if (r == 1) {
                    text = cpts.rbtSetM2.getText();
                } else {
                    text = cpts.rbtSetM3.getText();
                }

                // The 8 px ring and the 4 px dot share a centre; the dot is offset 2 px in each
                // direction.
                g.drawOval(x1 - 13, boxTop + rowHeight * (r + 1) + 1, 8, 8);

                // Draw radio button selection
                if (cpts.rbtSetM1.isSelected() && r == 0) {
                    g.fillOval(x1 - 11, boxTop + rowHeight * (r + 1) + 3, 4, 4);
                }
                if (cpts.rbtSetM2.isSelected() && r == 1) {
                    g.fillOval(x1 - 11, boxTop + rowHeight * (r + 1) + 3, 4, 4);
                }
                if (cpts.rbtSetM3.isSelected() && r == 2) {
                    g.fillOval(x1 - 11, boxTop + rowHeight * (r + 1) + 3, 4, 4);
                }

                // Draw preset number
                g.drawString(lang.getString("Lang_Preset"), x1, boxTop + rowHeight * (r + 1) + 10);
                // Column 0 of the IPM table holds a button object, not text.
                text = ((AbstractButton) tableIPM.getValueAt(r, 0)).getText();
                // The preset number is the last character of the button text; an empty text would
                // throw here.
                text = text.substring(text.length() - 1);
                g.drawString(text, x1 + g.getFontMetrics().stringWidth(lang.getString("Lang_Preset")) + 5, boxTop + rowHeight * (r + 1) + 10);

                // Draw other cells data
                for (int c = 1; c < col; c++) {
                    if (c == 1) {
                        text = conn.ps.getDecimalFormat(conn.ps.getVoltFormatDisplay()).format(tableIPM.getValueAt(r, c));
                    } else if (c == 2) {
                        text = conn.ps.getDecimalFormat(conn.ps.getCurrFormatDisplay()).format(tableIPM.getValueAt(r, c));
                    } else {
                        text = tableIPM.getValueAt(r, c).toString();
                    }
                    g.drawString(text, (boxLeft + colWidth * c) + (colWidth - g.getFontMetrics().stringWidth(text)) / 2, boxTop + rowHeight * (r + 1) + 10);
                }

            }

        }

        // Draw border 
        row++;
        // Lifts the grid so text baselines at boxTop + 10 + rowHeight*r fall inside their cells.
        boxTop -= 4;
        boxHeight = row * rowHeight;

        // col+1 vertical lines close both outer edges; likewise row+1 horizontal lines.
        for (int i = 0; i <= col; i++) {
            g.drawLine(boxLeft + colWidth * i, boxTop, boxLeft + colWidth * i, boxTop + boxHeight);
        }

        for (int i = 0; i <= row; i++) {
            g.drawLine(boxLeft, boxTop + rowHeight * i, boxLeft + boxWidth, boxTop + rowHeight * i);
        }
    }

    // ************************* Print LOG grid ****************************
    void print_LOG(Graphics g, LOG log, int width, int height, boolean isPage) {

        Graphics2D g2 = (Graphics2D) g;
        g.setFont(fontPrint);
        g.setColor(Color.black);

        // Nothing to print on an empty area
        if (width == 0 | height == 0) {
            return;
        }

        int i, j, n;
        int x, y;
        float fy1, fy2;

        String text = "";
        Color colorB = Color.black;
        Color colorG = new Color(200, 200, 200);

        // Set Data Log Grid dimensions
        box.setBox(width, height);

        // Draw black background
        if (!isPage) {
            // Printed pages skip the fill so the grid sits on the page background.
            g.setColor(new Color(0, 0, 0));
            g.fillRect(box.x1, box.y1, box.Width, box.Height);
        }

        // Draw inside grid lines
        for (i = 1; i < 10; i++) {
            if (!isPage) {
                g.setColor(new Color(50, 50, 50));
            } else {
                g.setColor(colorG);
            }
            // Nine inner lines at each tenth of the box. Vertical ones are shifted 1 px left to
            // stay inside x2.
            y = Math.round(box.Height / 10f * i);
            g.drawLine(box.x1, box.y1 + y, box.x2, box.y1 + y);
            x = Math.round(box.Width / 10f * i) - 1;
            g.drawLine(box.x1 + x, box.y1, box.x1 + x, box.y2);
        }

        // print XY axes
        if (!isPage) {
            g.setColor(new Color(100, 100, 100));
        } else {
            g.setColor(new Color(160, 160, 160));
        }
        // The axes run through the fifth division, the centre of the box.
        y = Math.round(box.Height / 10f * 5);
        g.drawLine(box.x1, (int) (box.y1 + y), box.x2, (int) (box.y1 + y));
        x = ((int) Math.round(box.Width / 10f * 5)) - 1;
        g.drawLine((int) (box.x1 + x), box.y1, (int) (box.x1 + x), box.y2);

        // ************ Print description *************
        g.setColor(colorB);
        // Draw heading text
        text = lang.getString("Lang_Data_Log");
        g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, 27);

        // Get log description
        if (cpts.rbtNow.isSelected()) {
            if (logN.desc == null) {
                text = "";
            } else {
                text = logN.desc;
            }
        } else {
            if (logO.desc == null) {
                text = "";
            } else {
                text = logO.desc;
            }
        }
        g.drawString(lang.getString("Lang_Description") + ": " + text, 36, box.y1 - 23);

        // Draw all grid values
        g2.setStroke(new BasicStroke(2f));

        g.setColor(app.colorVolt);
        // Print voltage min, mid, max labels
        text = box.voltMin + "V";
        g.drawString(text, box.x1 - 8 - g.getFontMetrics().stringWidth(text), box.y2 + 4);
        text = (box.voltMin + (box.voltMax - box.voltMin) / 2) + "V";
        g.drawString(text, (int) (box.x1 - 8 - g.getFontMetrics().stringWidth(text)), (int) (box.y1 + (box.y2 - box.y1) / 2 + 4));
        text = box.voltMax + "V";
        g.drawString(text, (int) (box.x1 - 8 - g.getFontMetrics().stringWidth(text)), (int) (box.y1 + 4));

        g.setColor(app.colorCurr);
        // Print current min, mid, max labels
        text = box.currMin + "A";
        g.drawString(text, box.x2 + 9, box.y2 + 4);
        text = (box.currMin + (box.currMax - box.currMin) / 2) + "A";
        g.drawString(text, box.x2 + 9, (int) (box.y1 + (box.y2 - box.y1) / 2 + 4));
        text = box.currMax + "A";
        g.drawString(text, box.x2 + 9, (int) (box.y1 + 4));

        g.setColor(app.colorPower);
        // Print power min, mid, max labels
        text = box.powerMin + "W";
        g.drawString(text, box.x2 + 48, box.y2 + 4);
        text = (box.powerMin + (box.powerMax - box.powerMin) / 2) + "W";
        g.drawString(text, (int) (box.x2 + 48), (int) (box.y1 + (box.y2 - box.y1) / 2 + 4));
        text = box.powerMax + "W";
        g.drawString(text, box.x2 + 48, box.y1 + 4);

        g.setColor(colorB);
        // Print time axis labels
        text = (box.RowStart * app.getSampling()) + "S";
        // RowStart labels the right edge and RowEnd the left, matching the right-to-left plot
        // below. Each label is the row count times the sampling interval in seconds.
        g.drawString(text, box.x2 - g.getFontMetrics().stringWidth(text) / 2, box.y2 + 24);
        text = (box.RowStart + (box.RowEnd - box.RowStart) / 2) * app.getSampling() + "S";
        g.drawString(text, (int) (box.x1 + box.Width / 2 - g.getFontMetrics().stringWidth(text) / 2), box.y2 + 24);
        text = (box.RowEnd * app.getSampling()) + "S";
        g.drawString(text, box.x1 - g.getFontMetrics().stringWidth(text) / 2, box.y2 + 24);

        int gapGroup = 12, lineLen = 16, gapLine = 5;
        // yTmp is the legend text baseline, 3 px below the legend lines at yy.
        int yy = box.y2 + 50, yTmp = yy + 3;

        // Print log start date and time
        if (log.startDateTime != null) {
            func.getInt(new SimpleDateFormat("MM").format(log.startDateTime));
            text = lang.getString("Lang_Start_Time") + ": " + dateFormat.format(log.startDateTime);
            g.drawString(text, 36, yTmp);
        }
        // The legend is laid out right to left from 36 px inside the right edge. Each group is
        // text, a 5 px gap, a 16 px colour line, then 12 px before the next group.
        x = width - 36;

        text = lang.getString("Lang_Power");
        x -= g.getFontMetrics().stringWidth(text);
        g.setColor(colorB);
        g.drawString(text, x, yTmp);
        x -= gapLine;
        g.setColor(app.colorPower);
        g.drawLine(x, yy, (x - lineLen), yy);
        x = (x - lineLen - gapGroup);

        text = lang.getString("Lang_Current");
        x -= g.getFontMetrics().stringWidth(text);
        g.setColor(colorB);
        g.drawString(text, x, yTmp);
        x -= gapLine;
        g.setColor(app.colorCurr);
        g.drawLine(x, yy, (x - lineLen), yy);
        x = (x - lineLen - gapGroup);

        text = lang.getString("Lang_Voltage");
        x -= g.getFontMetrics().stringWidth(text);
        g.setColor(colorB);
        g.drawString(text, x, yTmp);
        x -= gapLine;
        g.setColor(app.colorVolt);
        g.drawLine(x, yy, (x - lineLen), yy);

        // Draw log data
        if (log.arr.size() > 1) {
            // print voltage, current and power points from ArrayList
            for (j = 0, i = (log.arr.size() - 1); i > 0; i--, j++) {
                // Only ages in [RowStart, RowEnd) are drawn; once j reaches RowEnd the rest are
                // older still, so the loop stops.
                if (j >= box.RowStart && j < box.RowEnd) {

                    n = i - 1;
                    // Both ends of a segment are needed; a null sample drops the segments on
                    // either side of it.
                    if (log.arr.get(i) == null || log.arr.get(n) == null) {
                        continue;
                    }

                    // Draw voltage data
                    fy1 = (float) ((box.y1 * (log.arr.get(i).getVolt() - box.voltMin) + (box.voltMax - (log.arr.get(i).getVolt())) * box.y2) / (box.voltMax - box.voltMin));
                    fy2 = (float) ((box.y1 * (log.arr.get(n).getVolt() - box.voltMin) + (box.voltMax - (log.arr.get(n).getVolt())) * box.y2) / (box.voltMax - box.voltMin));
                    g.setColor(app.colorVolt);
                    // Age j - RowStart maps to x2 - ColWidth*(j - RowStart), so time runs right to
                    // left and each segment spans one column toward x1.
                    g.drawLine((int) (box.x2 - Math.round(box.ColWidth * (j - box.RowStart))), (int) Math.round(fy1), (int) (box.x2 - Math.round(box.ColWidth * (j - box.RowStart + 1))), (int) Math.round(fy2));

                    // Draw current data
                    fy1 = (float) ((box.y1 * (log.arr.get(i).getCurr() - box.currMin) + (box.currMax - (log.arr.get(i).getCurr())) * box.y2) / (box.currMax - box.currMin));
                    fy2 = (float) ((box.y1 * (log.arr.get(n).getCurr() - box.currMin) + (box.currMax - (log.arr.get(n).getCurr())) * box.y2) / (box.currMax - box.currMin));
                    g.setColor(app.colorCurr);
                    g.drawLine((int) (box.x2 - Math.round(box.ColWidth * (j - box.RowStart))), (int) Math.round(fy1), (int) (box.x2 - Math.round(box.ColWidth * (j - box.RowStart + 1))), (int) Math.round(fy2));

                    // Draw power data
                    fy1 = (float) ((box.y1 * (log.arr.get(i).getVolt() * log.arr.get(i).getCurr() - box.powerMin) + (box.powerMax - (log.arr.get(i).getVolt() * log.arr.get(i).getCurr())) * box.y2) / (box.powerMax - box.powerMin));
                    fy2 = (float) ((box.y1 * (log.arr.get(n).getVolt() * log.arr.get(n).getCurr() - box.powerMin) + (box.powerMax - (log.arr.get(n).getVolt() * log.arr.get(n).getCurr())) * box.y2) / (box.powerMax - box.powerMin));
                    g.setColor(app.colorPower);
                    g.drawLine((int) (box.x2 - Math.round(box.ColWidth * (j - box.RowStart))), (int) Math.round(fy1), (int) (box.x2 - Math.round(box.ColWidth * (j - box.RowStart + 1))), (int) Math.round(fy2));

                } else if (j >= box.RowEnd) {
                    break;
                }
            }
        }

        // Draw border
        g.setColor(new Color(150, 150, 150));
        if (isPage) {
            // The page border is one pixel wider, to the right.
            g.drawRect(box.x1, box.y1, box.Width + 1, box.Height);
        } else {
            g.setColor(new Color(240, 240, 240));
            g.drawRect(box.x1, box.y1, box.Width, box.Height);
            // Only the screen path goes back to a 1 px stroke, for the bevel lines.
            g2.setStroke(new BasicStroke(1f));

            Color borderDark = new Color(60, 60, 60);
            Color borderLight = new Color(120, 120, 120);

            // Dark lines just outside the top and left edges and light ones just inside give a
            // sunken look.
            g.setColor(borderDark);
            g.drawLine(box.x1 - 1, box.y1 - 1, box.x1 - 1, box.y2);
            g.drawLine(box.x1 - 1, box.y1 - 1, box.x2, box.y1 - 1);

            g.setColor(borderLight);
            g.drawLine(box.x1, box.y1, box.x1, box.y2 - 1);
            g.drawLine(box.x1, box.y1, box.x2 - 1, box.y1);
        }

    }

} // Class end
