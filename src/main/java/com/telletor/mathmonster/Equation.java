/*
 * Turns an arithmetic string into a quiz item: the constructor works out answer from the string,
 * then derives options from that answer. Operands are single digits at even positions with an
 * operator between each pair, so lengths are 3, 5 or 7.
 */
package com.telletor.mathmonster;

import java.util.ArrayList;
import java.util.Collections;

public class Equation {
    String question;
    int answer;
    ArrayList<Integer> options;

    public Equation(String question) {
        this.question = question;
        answer = getAnswer(question);
        options = getOptions(answer);
    }

    /**
     * Evaluates left to right with no precedence, and any operator other than '-' adds. For
     * "4-2+3": 4, minus 2 is 2, plus 3 is 5.
     */
    private static int getAnswer(String question) {
        int answer = 0;

        answer += Integer.valueOf(String.valueOf(question.charAt(0)));

        if(question.charAt(1)  == '-')
            answer -= Integer.valueOf(String.valueOf(question.charAt(2)));
        else
            answer += Integer.valueOf(String.valueOf(question.charAt(2)));

        if(question.length() > 3)
        {
            if(question.charAt(3)  == '-')
                answer -= Integer.valueOf(String.valueOf(question.charAt(4)));
            else
                answer += Integer.valueOf(String.valueOf(question.charAt(4)));
        }

        if(question.length() > 5)
        {
            if(question.charAt(5)  == '-')
                answer -= Integer.valueOf(String.valueOf(question.charAt(6)));
            else
                answer += Integer.valueOf(String.valueOf(question.charAt(6)));
        }

        return answer;
    }
    /**
     * Holds the answer and its two neighbours, shuffled, so the three choices are always distinct;
     * for 5 they are some order of 5, 6 and 4.
     */
    private static ArrayList<Integer> getOptions(int answer)
    {
        ArrayList<Integer>  options = new ArrayList<Integer>();
        options.add(0,answer);
        options.add(1,answer+1);
        options.add(2,answer-1);
        Collections.shuffle(options);
        return options;
    }
}
