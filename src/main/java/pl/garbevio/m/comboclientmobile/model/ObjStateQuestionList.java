/*
 * An ArrayList of questionnaire questions under its own type, with no added behaviour.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;

public class ObjStateQuestionList extends ArrayList<ObjStateQuestion> {

    public ObjStateQuestionList() {
    }
}
