/*
 * Holds one linear row of a solver: a constant plus an insertion-ordered list of variable
 * coefficients, stored in the nested Entries arrays. Rows are reduced in place. updateFromRow
 * substitutes a row that defines a variable, updateFromVariable folds a variable with a known
 * value into the constant, and pickPivot picks the most negative coefficient. Each variable keeps
 * a list of the rows it appears in. initVariable and updateFromRow keep that list in step, while
 * taking a removed variable off its own list is left to the caller.
 */
package solver;

import java.util.Arrays;

/**
 * A plain row: constant plus the sum of each entry's value times its variable. variable, when
 * set, is the variable this row defines.
 */
public class Row {

    public SolverVariable variable = null;
    public float constant = 0;
    public final Entries entries = new Entries();
    /**
     * The cache argument is not stored; a new row has no variable, a zero constant and no entries.
     */
    public Row(Cache cache) {
    }

    /**
     * Variables and their values, in the order they were first put.
     */
    public static class Entries {
        /**
         * Parallel arrays: variables[i] has coefficient values[i] for every i below size. Slots at
         * size and above hold null or old numbers.
         */
        private SolverVariable[] variables = new SolverVariable[8];
        private float[] values = new float[8];
        private int size = 0;

        public int size() {
            return size;
        }

        public SolverVariable variableAt(int i) {
            return variables[i];
        }

        public float valueAt(int i) {
            return values[i];
        }

        /** Returns the variable's value, or 0 when it is not held. */
        public float get(SolverVariable variable) {
            int i = indexOf(variable);
            return i < 0 ? 0 : values[i];
        }

        /** Sets the variable's value, appending the variable when it is not held. */
        public void put(SolverVariable variable, float value) {
            int i = indexOf(variable);
            if (i < 0) {
                // Both arrays double together when full, for example from 8 to 16, so their
                // indexes stay paired.
                if (size == variables.length) {
                    variables = Arrays.copyOf(variables, size * 2);
                    values = Arrays.copyOf(values, size * 2);
                }
                i = size++;
                variables[i] = variable;
            }
            values[i] = value;
        }

        /** Removes the variable, keeping the order of the rest. A variable not held is ignored. */
        public void remove(SolverVariable variable) {
            int i = indexOf(variable);
            if (i < 0) return;
            // Shifts the tail left by one slot. For size 5 and i 1 this copies 3 items from index
            // 2 down to index 1.
            System.arraycopy(variables, i + 1, variables, i, size - i - 1);
            System.arraycopy(values, i + 1, values, i, size - i - 1);
            size--;
            // Nulling the freed slot means the array no longer refers to the removed variable.
            variables[size] = null;
        }

        public void clear() {
            // Only used slots are nulled. values keeps its old numbers, which reads never reach
            // because they stop at size.
            Arrays.fill(variables, 0, size, null);
            size = 0;
        }

        /**
         * Linear search by identity, not equals, so its cost grows with the row's length.
         */
        private int indexOf(SolverVariable variable) {
            for (int i = 0; i < size; i++) {
                if (variables[i] == variable) return i;
            }
            return -1;
        }
    }

    /**
     * The entry with the smallest negative value whose id is not avoided (the first of equals), or
     * null when there is none.
     */
    public SolverVariable pickPivot(EquationSystem system, boolean[] avoid) {
        SolverVariable pivot = null;
        // Starting from 0 means only negative values can win, and the strict comparison keeps the
        // earlier of equal values; values 2, -1, -3 with nothing avoided give the third variable.
        float min = 0;
        for (int i = 0; i < entries.size(); i++) {
            SolverVariable var = entries.variableAt(i);
            float v = entries.valueAt(i);
            // avoid is indexed by each entry's id, so it must be longer than the largest id in the
            // row.
            if (avoid[var.id]) continue;
            if (v < min) {
                min = v;
                pivot = var;
            }
        }
        return pivot;
    }

    /** Adds the variable with value 1 and registers this row with it. */
    public void initVariable(SolverVariable variable) {
        // put overwrites an existing value with 1 rather than adding 1 to it.
        entries.put(variable, 1);
        variable.addRow(this);
    }

    public void clear() {
        variable = null;
        entries.clear();
        constant = 0;
    }

    public boolean isEmpty() {
        return entries.size() == 0;
    }

    /**
     * Replaces the definition's variable by the definition: its value here times the definition's
     * constant joins the constant, and times each definition entry joins that entry. Values within
     * 1e-4 of zero are snapped to zero and their variables leave the row.
     */
    public void updateFromRow(EquationSystem system, Row definition, boolean removeFromDefinition) {
        SolverVariable pivot = definition.variable;
        // A definition with no variable, or with one this row does not use, leaves the row
        // unchanged.
        if (pivot == null || entries.indexOf(pivot) < 0) {
            return;
        }
        // The pivot's own row list is left to the caller, which may be walking it.
        float amount = entries.get(pivot);
        entries.remove(pivot);

        // Example: this row holds 2·p and the definition says p = 3 + 1·x. amount is then 2, x
        // gains 2 here, and the constant gains 6.
        Entries defEntries = definition.entries;
        int size = defEntries.size();
        // Entries of this row that the definition lacks keep their values. addRow is called again
        // for variables already in the row.
        for (int i = 0; i < size; i++) {
            SolverVariable var = defEntries.variableAt(i);
            float value = entries.get(var) + amount * defEntries.valueAt(i);
            // The cut drops rounding leftovers: 0.5 plus -0.49995 gives 0.00005, so that variable
            // leaves the row and its list.
            if (Math.abs(value) < 1e-4f) {
                entries.remove(var);
                var.removeRow(this);
            } else {
                entries.put(var, value);
                var.addRow(this);
            }
        }
        // The loop never touches the constant, so updating it after the loop gives the same result
        // as updating it before.
        constant += definition.constant * amount;
    }

    /**
     * The variable's value times its value here moves into the constant, and the variable leaves
     * the row.
     */
    public void updateFromVariable(EquationSystem system, SolverVariable variable, boolean removeFromDefinition) {
        // A variable not in the row leaves both the constant and the entries unchanged.
        if (entries.indexOf(variable) < 0) {
            return;
        }
        // The variable's row list is left to the caller: setValue is walking it and empties it after.
        constant += variable.constantValue * entries.get(variable);
        // The constant has already taken constantValue times the coefficient, for example 4 times
        // -0.5 lowering it by 2, so the entry can now go.
        entries.remove(variable);
    }
}
