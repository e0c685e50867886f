package solver;

/**
 * The system whose rows are being updated, passed along with each row operation.
 */
public class EquationSystem {
}
