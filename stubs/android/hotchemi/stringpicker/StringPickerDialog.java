// Stand-in for the StringPicker library's StringPickerDialog: only its click listener interface.
package hotchemi.stringpicker;

public class StringPickerDialog {

    public interface OnClickListener {
        void onClick(String value);
    }
}
