/*
 * Supplies the fixed question bank. Each call builds a new list of Equation objects, whose answers
 * and options are worked out as they are constructed, then shuffles the list, stores it in a
 * static field and returns it. The game screen walks the returned list by index, so the shuffle
 * alone sets the question order.
 */
package com.telletor.mathmonster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EquationDetails {
    static Equation equation;
    /**
     * Holds the list from the latest SetEquations call; each call puts a new list here, so a list
     * returned earlier is not changed by later calls.
     */
    static List<Equation> EquationList;
    /**
     * Builds all 88 entries on every call, so answers and shuffled options are recomputed each
     * time and each game gets a fresh order.
     */
    public static List<Equation> SetEquations()
    {

        EquationList = new ArrayList<Equation>();
        EquationList.clear();
        // Every string must follow Equation's format: single digits joined by '+' or '-', three,
        // five or seven characters long.
        EquationList.add(new Equation("2+1"));
        EquationList.add(new Equation("1+2"));
        EquationList.add(new Equation("1+2-1"));
        EquationList.add(new Equation("2-1+1"));
        EquationList.add(new Equation("2+1-2"));
        EquationList.add(new Equation("3+2-3"));
        EquationList.add(new Equation("3+2-3"));
        // Intermediate results may go negative, as here: 2 minus 3 is -1, plus 2 gives 1. Only the
        // final value becomes the answer.
        EquationList.add(new Equation("2-3+2"));
        EquationList.add(new Equation("3+1-1"));
        EquationList.add(new Equation("3+1-3"));
        EquationList.add(new Equation("4+3-2"));
        EquationList.add(new Equation("4-2+1"));
        EquationList.add(new Equation("4-1+3"));
        EquationList.add(new Equation("3-3+4"));
        EquationList.add(new Equation("2-2+4"));
        EquationList.add(new Equation("4+2-3"));
        EquationList.add(new Equation("4+1-1"));
        EquationList.add(new Equation("4+1-4"));
        EquationList.add(new Equation("4-3+2"));
        EquationList.add(new Equation("5-1-2"));
        EquationList.add(new Equation("5-1+2"));
        EquationList.add(new Equation("5-1+3"));
        EquationList.add(new Equation("5-2-1"));
        EquationList.add(new Equation("5-2-2"));
        EquationList.add(new Equation("2+5-2"));
        EquationList.add(new Equation("3+5-2"));
        EquationList.add(new Equation("3+5-3"));
        EquationList.add(new Equation("2+5-3"));
        EquationList.add(new Equation("3-5+3"));
        EquationList.add(new Equation("4+2-4"));
        EquationList.add(new Equation("2-3+2"));
        EquationList.add(new Equation("4-2+3"));
        EquationList.add(new Equation("5-2+3"));
        EquationList.add(new Equation("5-3+2"));
        EquationList.add(new Equation("1+5-1"));
        EquationList.add(new Equation("5+3-5"));
        EquationList.add(new Equation("7+2-6"));
        EquationList.add(new Equation("6-3+2"));
        EquationList.add(new Equation("6-2+3"));
        EquationList.add(new Equation("6-2+4"));
        EquationList.add(new Equation("6-4+2"));
        EquationList.add(new Equation("6-2-2"));
        EquationList.add(new Equation("6-1+3"));
        EquationList.add(new Equation("6-2-3"));
        EquationList.add(new Equation("6+2-3"));
        EquationList.add(new Equation("6-1-3"));
        EquationList.add(new Equation("1+5-4"));
        EquationList.add(new Equation("2+5-4"));
        EquationList.add(new Equation("3+5-4"));
        EquationList.add(new Equation("4+5-4"));
        // Middle results can pass 9, as here: 5 plus 6 is 11, minus 2 gives 9. Only the written
        // operands must be single digits.
        EquationList.add(new Equation("5+6-2"));
        EquationList.add(new Equation("5-6+4"));
        EquationList.add(new Equation("5-6+3"));
        // From here most entries have four operands, so Equation also reads positions 5 and 6.
        EquationList.add(new Equation("2+1-2+2"));
        EquationList.add(new Equation("1+1-2+1"));
        EquationList.add(new Equation("3+3-2-1"));
        EquationList.add(new Equation("3-3+2-1"));
        EquationList.add(new Equation("3+2-3-1"));
        EquationList.add(new Equation("3-1+2-1"));
        EquationList.add(new Equation("3+2-1-1"));
        EquationList.add(new Equation("3+1-3+1"));
        EquationList.add(new Equation("3+1-3+2"));
        EquationList.add(new Equation("3-1-2+3"));
        EquationList.add(new Equation("4-1-2+3"));
        EquationList.add(new Equation("4-2-2+4"));
        EquationList.add(new Equation("4-2-1+3"));
        EquationList.add(new Equation("3-2-1+3"));
        EquationList.add(new Equation("4-4+4-3"));
        EquationList.add(new Equation("4-4+4-2"));
        EquationList.add(new Equation("4-4+4-1"));
        // Two-operand items sit among the longer ones; their place in this list does not matter
        // after the shuffle.
        EquationList.add(new Equation("5-3"));
        EquationList.add(new Equation("4-2"));
        EquationList.add(new Equation("5-3+2+1"));
        EquationList.add(new Equation("5-3-2+1"));
        EquationList.add(new Equation("5-2+3-5"));
        EquationList.add(new Equation("5-4+2-1"));
        EquationList.add(new Equation("5-4+3-2"));
        EquationList.add(new Equation("5-3+4-2"));
        EquationList.add(new Equation("5-2-4+3"));
        EquationList.add(new Equation("5-1-4+3"));
        EquationList.add(new Equation("5-1-4+4"));
        EquationList.add(new Equation("5+1-5+4"));
        EquationList.add(new Equation("5+1-5+3"));
        EquationList.add(new Equation("5+1-5+2"));
        EquationList.add(new Equation("5+1-5+1"));
        EquationList.add(new Equation("5+2-5-1"));
        EquationList.add(new Equation("5+4-5-3"));
        EquationList.add(new Equation("5+5-4-5"));

        // Shuffles in place with a default random source, so the question order differs between
        // runs.
        Collections.shuffle(EquationList);
        return EquationList;
    }




}
