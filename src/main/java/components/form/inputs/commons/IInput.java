package components.form.inputs.commons;

/**
 * Contract for form inputs: isValid returns "" when valid, otherwise the error message.
 */
public interface IInput {

    /**
     * Get input ID
     * @return Input ID
     */
    int getId();

    /**
     * Get current value
     * @return The current value
     */
    Object getValue();

    /**
     * Validate the current value
     * @return Error message, empty if valid
     */
    String isValid();

}
