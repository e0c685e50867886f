/*
 * Keeps a row as a list of variables sorted by id, each carrying nine coefficients in its values
 * array, and merges other rows into it. initVariable and updateFromRow add entries through
 * addVariable, which keeps the id order and registers this row with each variable. updateFromRow
 * removes entries whose coefficients all reach zero. pickPivot scans the list for the variable
 * with the lexicographically smallest negative coefficient vector, compared from index 8 down.
 * Each method points the shared cursor at a variable before reading or writing its coefficients.
 */
package solver;

import java.util.Arrays;
import java.util.Comparator;

public class SolverTableau extends Row {

    /**
     * The first size slots hold the entries in ascending id order, and the array doubles when
     * full. sortBuffer is scratch space for re-sorting and grows with it, so it is never shorter.
     */
    public SolverVariable[] variables = new SolverVariable[128];
    public SolverVariable[] sortBuffer = new SolverVariable[128];

    public int size = 0;

    /**
     * One cursor is shared by all methods, and its variable stays set to the last one touched.
     */
    public Cursor cursor = new Cursor(this);

    public SolverTableau(Cache
                                 cache) {
        super(cache);
    }

    // Points at the variable whose coefficients are read or written.
    public class Cursor {
        public SolverVariable variable;

        public Cursor(SolverTableau tableau) {
        }

        /**
         * Prints the nine coefficients and then the variable's id, and prints "[ ] null" when no
         * variable is set.
         */
        @Override
        public String toString() {
            String str = "[ ";

            if (variable != null) {
                for (int i = 0; i < 9; i++) {
                    str += variable.values[i] + " ";
                }
            }

            str += "] " + variable;
            return str;
        }
    }

    @Override
    public SolverVariable pickPivot(EquationSystem system, boolean[] avoid) {
        int pivot = -1;

        for (int i = 0; i < size; i++) {
            SolverVariable var = variables[i];
            if (avoid[var.id]) continue;
            cursor.variable = var;
            if (pivot == -1){

                    // accepted when the highest non-zero coefficient is negative
                    boolean ok = false;
                    for (int j = 8; j >= 0; j--) {
                        float v = cursor.variable.values[j];
                        if (v > 0) {
                            break;
                        } else if (v < 0) {
                            ok = true;
                            break;
                        }
                    }

                    if (ok){
                        pivot = i;
                    }
            }else {
                SolverVariable pivotVar = variables[pivot];

                // accepted when the first differing coefficient, from the highest index, is smaller
                boolean ok = false;
                for (int j = 8; j >= 0; j--) {
                    float cv = pivotVar.values[j];
                    float v = cursor.variable.values[j];

                    if (v == cv) continue;

                    if (v < cv) {
                        ok = true;
                    }
                    break;
                }
                if (ok) {
                    pivot = i;
                }
            }

        }

        if (pivot == -1){
            return null;
        }else{
            return variables[pivot];
        }
    }

    @Override
    public void initVariable(SolverVariable variable) {
        cursor.variable = variable;

        Arrays.fill(variable.values, 0.0f);
        variable.values[variable.index] = 1;

        addVariable(variable);
    }
    @Override
    public void clear() {
        size = 0;
        constant = 0;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public void updateFromRow(EquationSystem system, Row row, boolean removeFromDefinition) {
        SolverVariable pivotCandidate = row.variable;
        if (pivotCandidate == null){
            return;
        }

        Row.Entries variableEntry = row.entries;
        // This local size counts the other row's entries and hides the field of the same name
        // inside the loop.
        int size = variableEntry.size();
        for (int i = 0;
                i < size;
                i++) {
            SolverVariable variable = variableEntry.variableAt(i);
            float amount = variableEntry.valueAt(i);
            cursor.variable = variable;
            boolean added = false;
            if (variable.used) {
                boolean needsRemoval = true;
                for (int j = 0;
                j < 9;
                ++j){
                    cursor.variable.values[j] += amount * pivotCandidate.values[j];
                    if (Math.abs(cursor.variable.values[j]) < 1e-4f) {
                        cursor.variable.values[j] = 0.00000f;
                    } else {
                        needsRemoval = false;
                    }
                }
                if (needsRemoval) {
                    removeVariable(cursor.variable);
                }
            } else {
                for (int j = 0; j < 9; ++j) {
                    float value = pivotCandidate.values[j];
                    if (value != 0) {
                        value *= amount;
                        if (Math.abs(value) < 1e-4f) {
                            value = 0;
                        }
                        cursor.variable.values[j] = value;
                    } else {
                        cursor.variable.values[j] = 0.00000f;
                    }
                }
                added = true;
            }
            if (added) {
                addVariable(variable);
            }
            this.constant += row.constant * amount;
        }
        removeVariable(pivotCandidate);
    }

    /**
     * Appends v and re-sorts only when its id is below the previous last id. For example, ids 2
     * and 5 plus 3 give 2, 5, 3, which is sorted to 2, 3, 5. Then v is marked used and records
     * this row in its row list, which lets SolverVariable.setValue and updateFromRow reach this
     * tableau. updateFromRow calls it only for variables whose used flag is false.
     */
    public final void addVariable(SolverVariable v) {
        // Growth doubles the array, for example from 128 to 256 slots on the 129th add.
        if (size + 1 > variables.length) {
            variables = Arrays.copyOf(variables, variables.length * 2);
            {
                sortBuffer = Arrays.copyOf(variables, variables.length * 2);
            }
        }

        variables[size] = v;
        size++;

        if (size > 1 && (variables[size - 2]).id > v.id){
                    for (int i = 0; i < size; i++) {
                        sortBuffer[i] = variables[i];
                    }
                    Arrays.sort(sortBuffer, 0, size, new Comparator() {
                        @Override
                        public int compare(Object
                                                   o1, Object o2) {
                            SolverVariable v1 = (SolverVariable) o1;
                            SolverVariable v2 = (SolverVariable) o2;
                            return v1.id - v2.id;
                        }
                    });
                    for (int i = 0; i < size; i++) {
                        variables[i] = sortBuffer[i];
                    }
        }

        v.used = true;
        v.addRow(this);
    }

    /**
     * Removes the first entry with the same reference, shifts later entries left so the id order
     * holds, and clears used. A variable that is not in the list leaves everything unchanged. The
     * variable still keeps this row in its own row list.
     */
    public final void removeVariable(SolverVariable variable) {
        for (int i = 0; i < size; i++) {
            if (variables[i] == variable) {
                for (int j = i; j < size - 1; j++) {
                    variables[j] = variables[j + 1];
                }
                size--;
                variable.used = false;
                return;
            }
        }
    }

    @Override
    public String toString() {
        String s = "";
        s += " goal -> (" + constant + ") : ";

        for (int i = 0; i <size;i++){
            SolverVariable v = variables[i];
            cursor.variable = v;
            s +=(this.cursor) + " ";
        }

        return s;
    }
}
