package de.brilaro.core.lang;

/**
 * A functional interface to apply a result to an input.
 *
 */
public interface Function<Input, Result> {

    /**
     * Applies the given input onto this function.
     *
     * @param input the input to be applied onto.
     * @return the output which is actually a function of the input in a mathematical sense
     */
    Result apply(Input input);

}
