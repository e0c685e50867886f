/*
 * A solver variable that carries nine coefficients, an id used for ordering, and a list of the
 * rows that reference it. Rows register themselves through addRow. setValue and updateFromRow push
 * a change into each registered row and then empty the list, and reset returns the object to a
 * blank state for reuse.
 */
package solver;

import java.util.Arrays;

public class SolverVariable implements Comparable {

    public static int nextId = 1;
    public int id = -1;
    public int lastRow = -1;
    public int index = 0;
    public boolean pending = false;
    public float[] scratch = new float[9];
    public float[] values = new float[9];

    public Row[] rows = new Row[16];
    public int rowCount = 0;

    public int type;
    public float constantValue;

    public int counter = 0;
    public boolean used;


    public SolverVariable(int type) {
        this.type = type;
    }

    /**
     * A row already present by reference is ignored. When the array is full it doubles, so the
     * 17th row grows it from 16 to 32 slots.
     */
    public final void addRow(Row row) {
        for (int i = 0; i < rowCount; i++){
            if (rows[i] == row) return;
        }

        if (rowCount >= rows.length){
            rows = Arrays.copyOf(rows, rows.length * 2);
        }
        rows[rowCount] = row;
        rowCount++;
    }

    public final void removeRow(Row row) {
        int count = rowCount;
        for (int i = 0; i < count; i++) {
            if (rows[i] == row) {
                while (i < count - 1) {
                    rows[i] = rows[i + 1];
                    i++;
                }
                rowCount--;
                return;
            }
        }
    }

    /**
     * Sets type to 5 and nulls only the first rowCount slots of rows.
     */
    public void reset() {
        type = 5;
        index = 0;
        id = -1;
        lastRow = -1;
        constantValue = 0;
        pending = false;
        for (int i = 0; i < rowCount; i++) {
            rows[i] = null;
        }
        rowCount = 0;
        counter = 0;
        used = false;
        java.util.Arrays.fill(values, 0);

    }

    @Override
    public int compareTo(Object o) {
        return id - ((SolverVariable) o).id;
    }

    /**
     * The loop bound is the count when the call began, and rowCount is set to 0 afterwards, so
     * rows appended during the loop are neither visited nor kept.
     */
    public void setValue(EquationSystem system, float v) {
        constantValue = v;
        pending = true;
        int count = rowCount;
        lastRow = -1;

        for (int i = 0; i < count;i++){
            rows[i].updateFromVariable(system,this,false);
        }

        rowCount = 0;
    }

    /**
     * Follows the same pattern as setValue and passes definition to each registered row's
     * updateFromRow.
     */
    public final void updateFromRow(EquationSystem system, Row definition) {
        int count = rowCount;
        for (int i = 0; i < count; i++) {
            rows[i].updateFromRow(system, definition, false);
        }
        rowCount = 0;
    }

    @Override
    public String toString(){
        String s = "";
        s += id;
        return s;
    }
}
