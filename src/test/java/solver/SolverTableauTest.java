/*
 * Unit tests for SolverTableau and SolverVariable: which variable is picked as pivot, how a row
 * definition is substituted into the tableau, and how fixing a variable's value is pushed into the
 * rows that use it. var builds a variable with one strength value set at a chosen index, which is
 * how each test shapes the comparison between variables.
 */
package solver;

import static org.junit.Assert.*;

import org.junit.Test;

public class SolverTableauTest {
    /**
     * Only values[index] is set, so that index alone decides the variable's sign in the
     * comparison.
     */
    private static SolverVariable var(int id, int index, float value) {
        SolverVariable v = new SolverVariable(0);
        v.id = id;
        v.values[index] = value;
        return v;
    }

    @Test
    public void pickPivotTakesSmallestNegativeLedVariableNotAvoided() {
        SolverTableau t = new SolverTableau(new Cache());
        SolverVariable high = var(5, 8, 1), low = var(4, 2, -1), tie = var(3, 8, -1), first = var(2, 8, -1), avoided = var(1, 8, -2);
        // high leads with a positive value at index 8, so its -5 at index 2 never makes it a
        // candidate.
        high.values[2] = -5;
        t.addVariable(high);
        t.addVariable(low);
        t.addVariable(tie);
        t.addVariable(first);
        t.addVariable(avoided);
        // avoid is indexed by variable id, so length 6 covers ids 1 to 5; id 1 is excluded even
        // though its -2 is the smallest.
        boolean[] avoid = new boolean[6];
        avoid[1] = true;
        // index 8 weighs most; of equal variables the one with the lower id wins
        assertSame(first, t.pickPivot(new EquationSystem(), avoid));
        avoid[2] = avoid[3] = true;
        // With ids 2 and 3 avoided only low, led by -1 at index 2, is left negative.
        assertSame(low, t.pickPivot(new EquationSystem(), avoid));
        avoid[4] = true;
        // Once low is avoided no negative-led variable remains and the result is null.
        assertNull(t.pickPivot(new EquationSystem(), avoid));
    }

    @Test
    public void updateFromRowSubstitutesDefinitionSnapsAndDropsZeroVariables() {
        SolverTableau t = new SolverTableau(new Cache());
        SolverVariable p = var(1, 0, 2), x = var(2, 0, 1), y = var(3, 0, 0);
        p.values[1] = 0.00003f;
        t.addVariable(p);
        t.addVariable(x);
        Row def = new Row(new Cache());
        def.variable = p;
        def.constant = 2;
        def.entries.put(x, -0.5f);
        def.entries.put(y, 3);
        t.updateFromRow(new EquationSystem(), def, false);
        // x: 1 - 0.5*2 = 0 and -0.000015 snaps to 0, so x leaves; y: 3*2, and 0.00009 snaps to 0
        assertEquals(1, t.size);
        assertSame(y, t.variables[0]);
        // p is replaced by its definition and x cancels out, so neither stays marked used.
        assertFalse(x.used || p.used);
        assertEquals(6, y.values[0], 0);
        assertEquals(0, y.values[1], 0);
        // The tableau constant is expected to be -1 + 6 = 5.
        assertEquals(2 * -0.5f + 2 * 3, t.constant, 1e-6);
    }

    @Test
    public void setValueMovesValueIntoEachRowsConstant() {
        SolverVariable v = var(1, 0, 0), w = var(2, 0, 0);
        Row a = new Row(new Cache()), b = new Row(new Cache());
        a.initVariable(v);
        a.entries.put(v, 3);
        b.constant = 1;
        b.initVariable(w);
        b.initVariable(v);
        b.entries.put(v, -2);
        // Fixing v at 4 moves coefficient times value into each row: a gets 3 * 4 = 12, b gets 1 +
        // (-2) * 4 = -7, and v is removed from both.
        v.setValue(new EquationSystem(), 4);
        assertEquals(12, a.constant, 1e-6);
        assertEquals(1 - 8, b.constant, 1e-6);
        assertTrue(a.isEmpty());
        assertEquals(1, b.entries.size());
        assertSame(w, b.entries.variableAt(0));
        // v was removed from both rows, so its row count drops to 0.
        assertEquals(0, v.rowCount);
    }
}
