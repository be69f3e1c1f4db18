/*
 * Computes a grade point average for a chosen number of courses and lets the result be shared as
 * text. The course-count spinner grows or trims the list of SingleItem rows. CustAdapter draws
 * each row with a unit spinner, a score box and a grade spinner, and each change updates that
 * row's item and calls calcGp. A typed score selects the matching grade, and a picked grade writes
 * its score range into the box; the from_edit flag keeps the two from overwriting each other.
 * calcGp weighs each grade's points by the row's unit count and shows the rounded average, which
 * the share button then reads back.
 */
package com.dalverix.smashgp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity{

    private CustAdapter mlistAdapter;
    /**
     * Holds one item per course and is handed to the list adapter, so changes made here show in
     * the list after notifyDataSetChanged.
     */
    ArrayList<SingleItem> arrayList;
    /**
     * Spinner position plus one, so position 0 means one course.
     */
    int num_courses = 0;
    /**
     * Shows the last result of calcGp; the share text reads its contents back.
     */
    TextView mainGP;
    private FloatingActionButton share;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Spinner spinner = findViewById(R.id.num_course);
        String[] numText = getResources().getStringArray(R.array.num_course);
        ArrayAdapter<String> courseAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, numText);
        spinner.setAdapter(courseAdapter);

        if (arrayList == null){
            arrayList = new ArrayList<>();
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rows are added or removed only at the end, so numbers stay 1 to n. For example,
                // going from 5 courses to 3 removes rows 5 and 4. Going back to 4 adds a new row 4
                // with unit index 0 and grade index 0.
                num_courses = position + 1;
                if (num_courses > arrayList.size()){
                    int rowsToAdd = num_courses - arrayList.size();
                    for (int i = 0; i < rowsToAdd; i++){
                        arrayList.add(new SingleItem(arrayList.size() + 1, 0, 0));
                    }

                }
                else {
                    int rowsToRemove = arrayList.size() - num_courses;
                    for (int j = 0; j < rowsToRemove; j++){
                        arrayList.remove(arrayList.size() - 1);
                    }
                }
                // The list adapter is assigned only after this listener is set, so the refresh is
                // skipped if a selection arrives before that.
                if (mlistAdapter != null){
                    mlistAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mlistAdapter = new CustAdapter(this, arrayList);
        ListView listCourses = findViewById(R.id.list_courses);
        listCourses.setAdapter(mlistAdapter);

        mainGP = findViewById(R.id.gp_sol);
        share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each line prints the row number, the unit index plus one and the grade letter.
                // The GPA comes from the displayed text, so it matches the most recent calcGp
                // call.
                StringBuilder builder = new StringBuilder();
                builder.append("S/N  Unit  Grade\n");
                for (SingleItem singleItem: arrayList) {
                    String singleLine = singleItem.getNumber() + ".        " + (singleItem.getUnit() + 1)
                            + "        " + getStringGrade(singleItem.getGrade()) + "\n";
                    builder.append(singleLine);
                }
                String finalGpString = "GPA = " + mainGP.getText().toString() + "\n";
                builder.append(finalGpString);
                String playString = "From market://details?id="+getPackageName();
                builder.append(playString);

                // A plain-text send through a chooser lets the user pick any app that accepts
                // text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                startActivity(Intent.createChooser(intent, "Send to"));
            }
        });

    }

    /**
     * Sums unit index plus one as the credit total and each row's grade points times those credits
     * as the score total. For example, 3 units at grade A (5 points) plus 2 units at grade C (3
     * points) gives 15 + 6 = 21 over 5 units, which is 4.2.
     */
    public void calcGp(){

        int totalUnit = 0;
        int totalScore = 0;

        for (int i = 0; i < arrayList.size(); i++){
            SingleItem cur = mlistAdapter.getItem(i);
            totalUnit += (cur.getUnit() + 1);
            totalScore += cur.getUnit_score();
        }
        double fintotunit  = totalUnit;
        double fintotscore = totalScore;

        double gp = fintotscore/fintotunit;
        String gp_string = Double.toString(gp);



        // The decimal string from Double.toString is rounded rather than the binary double, so
        // 30/7 = 4.2857... becomes 4.29. Converting back to double drops trailing zeros, so 4.20
        // shows as 4.2.
        BigDecimal bd = new BigDecimal(gp_string).setScale(2, RoundingMode.HALF_UP);
        double gpSol = bd.doubleValue();

        mainGP.setText(String.valueOf(gpSol));

    }

    /**
     * Maps grade index 0 to 5 onto the letters A to F. Any other index also yields A.
     */
    public String getStringGrade(int number){
        String letter = null;
        switch (number){
            case 0: letter = "A"; break;
            case 1: letter = "B"; break;
            case 2: letter = "C"; break;
            case 3: letter = "D"; break;
            case 4: letter = "E"; break;
            case 5: letter = "F"; break;
            default: letter = "A"; break;
        }
        return letter;
    }




    /**
     * Rebinds every shown row on each getView, replacing the listeners on the reused views so that
     * they act on the current position's item.
     */
    class CustAdapter extends ArrayAdapter<SingleItem>{
        Context context;
        /**
         * from_edit is shared by every row and reset on each getView; it is true from a parsed
         * score that changes the grade until the grade listener has kept the typed text.
         */
        boolean from_edit, from_spinner;

        public CustAdapter(@NonNull Context context, ArrayList<SingleItem> arrayList) {
            super(context, 0, arrayList);
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled rows keep their old views and listeners; everything below is reset for the
            // new position.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);

            final SingleItem current = getItem(position);

            TextView number = convertView.findViewById(R.id.num);
            Spinner unit = convertView.findViewById(R.id.unit);
            final EditText score = convertView.findViewById(R.id.score);
            final Spinner grade = convertView.findViewById(R.id.grade);

            String[] units = context.getResources().getStringArray(R.array.units);
            String[] grades = context.getResources().getStringArray(R.array.grades);

            // The flags are shared by every row, so each bind starts them cleared.
            from_edit = false;
            from_spinner = false;

            ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, units);
            ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, grades);
            unit.setAdapter(unitAdapter);
            grade.setAdapter(gradeAdapter);

            // Stores the chosen unit index on the row item and recomputes the average.
            unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                    current.setUnit(selected);
                    arrayList.get(position).setUnit(selected);
                    calcGp();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                    current.setGrade(selected);
                    arrayList.get(position).setGrade(selected);
                    // The written ranges use the same bounds as the watcher; for example, index 1
                    // writes 60-69. That text contains a hyphen, so the watcher's parseInt throws
                    // and is ignored, and writing the range never re-selects the grade.
                    if (!from_edit) {
                        String grade_score = null;
                        switch (selected) {
                            case 0:
                                grade_score = "70-100";
                                break;
                            case 1:
                                grade_score = "60-69";
                                break;
                            case 2:
                                grade_score = "50-59";
                                break;
                            case 3:
                                grade_score = "45-49";
                                break;
                            case 4:
                                grade_score = "40-44";
                                break;
                            case 5:
                                grade_score = "0-39";
                                break;
                        }
                        score.setText(grade_score);
                    }
                    // The typed score has been kept for this selection; later picks show ranges.
                    from_edit = false;
                    calcGp();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // The reused row's earlier watcher is removed, so each box has one.
            score.removeTextChangedListener((TextWatcher) score.getTag());
            // For example, with A shown, typing 65 selects index 1 and sets from_edit, and the
            // later grade callback leaves 65 in the box. Numbers outside 0 to 100 match no branch
            // and leave the grade as it is.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String sScore = s.toString();
                    if (!TextUtils.isEmpty(sScore)) {
                        try {
                            int iScore = Integer.parseInt(sScore);
                            int shown = grade.getSelectedItemPosition();
                            from_edit = true;
                            if (iScore >= 70 && iScore <= 100) {
                                grade.setSelection(0);
                            } else if (iScore >= 60 && iScore <= 69) {
                                grade.setSelection(1);
                            } else if (iScore >= 50 && iScore <= 59) {
                                grade.setSelection(2);
                            } else if (iScore >= 45 && iScore <= 49) {
                                grade.setSelection(3);
                            } else if (iScore >= 40 && iScore <= 44) {
                                grade.setSelection(4);
                            } else if (iScore >= 0 && iScore <= 39) {
                                grade.setSelection(5);
                            }
                            // An unchanged grade calls no listener to clear the flag.
                            if (grade.getSelectedItemPosition() == shown) from_edit = false;
                        }
                        catch (NumberFormatException ignored){

                        }
                    }
                }
            };
            // The watcher is stored on the view so the next bind of this recycled box can find and
            // remove it.
            score.setTag(watcher);
            score.addTextChangedListener(watcher);

            // Leaving the box empty selects grade A. If that changes the selection, the grade
            // listener then fills in the range 70-100.
            score.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus){
                        if (TextUtils.isEmpty(score.getText().toString())) {
                            grade.setSelection(0);
                        }
                    }
                }
            });



            // These run after the listeners are attached, so restoring a row's stored unit and
            // grade triggers the listeners. They recompute the average and, for the grade, write
            // its range text.
            unit.setSelection(current.getUnit());
            grade.setSelection(current.getGrade());
            int numberIndex = current.getNumber();
            number.setText(String.valueOf(numberIndex));
            View item_back = convertView.findViewById(R.id.item_back);
            // Even-numbered rows get the alternate background and odd ones white, so colours
            // alternate down the list.
            if (numberIndex % 2 == 0){
                item_back.setBackgroundColor(context.getResources().getColor(R.color.alt_row_back));
            }else{
                item_back.setBackgroundColor(Color.WHITE);
            }


            return convertView;
        }
    }

    /**
     * One course row, holding spinner indices for unit and grade plus its 1-based position.
     */
    class SingleItem{
        private int unit, grade, number, score, unit_score;
        private String score_text;

        SingleItem(int number, int unit, int grade){
            this.number = number;
            this.unit = unit;
            this.grade = grade;
            assignScore();
        }

        /**
         * Turns grade index 0 to 5 into 5 down to 0 points. Any other index leaves the previous
         * score in place.
         */
        private void assignScore(){
            switch (grade){
                case 0: score = 5; break;
                case 1: score = 4; break;
                case 2: score = 3; break;
                case 3: score = 2; break;
                case 4: score = 1; break;
                case 5: score = 0; break;
            }

        }

        public void setUnit(int unit) {
            this.unit = unit;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public void setScore_text(String score_text) {
            this.score_text = score_text;
        }

        public String getScore_text() {
            return score_text;
        }

        public int getGrade() {
            return grade;
        }

        public int getNumber() {
            return number;
        }

        public int getUnit() {
            return unit;
        }

        public int getUnit_score() {
            // setGrade does not refresh the score, so it is recomputed here from the current
            // grade. For example, grade index 1 with unit index 2 gives 4 × 3 = 12.
            assignScore();
            unit_score = score * (unit + 1);
            return unit_score;
        }
    }
}
