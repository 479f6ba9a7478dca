/*
 * Checks Equation directly: the answer is worked out one operator at a time from left to right,
 * and the options are the answer and the numbers one above and one below it.
 */
package com.telletor.mathmonster;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class EquationTest {

    @Test
    public void answerFollowsEachOperatorLeftToRight() {
        assertEquals(3, new Equation("2+1").answer);
        assertEquals(2, new Equation("5-3").answer);
        // Steps may pass below zero: 2-3 = -1, then +2.
        assertEquals(1, new Equation("2-3+2").answer);
        assertEquals(2, new Equation("5-2-4+3").answer);
    }

    @Test
    public void optionsAreTheAnswerAndItsTwoNeighbours() {
        Equation equation = new Equation("4-2+3");
        // For 4-2+3 = 5, the options are 4, 5 and 6; a set is compared because the order is not
        // fixed, and the size check rules out repeats.
        assertEquals(new HashSet<>(Arrays.asList(5, 6, 4)), new HashSet<>(equation.options));
        assertEquals(3, equation.options.size());
    }
}
