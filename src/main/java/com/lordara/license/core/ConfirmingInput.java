/*
 * Wraps a console input so that, when it gets focus while holding a non-blank value, the user is
 * asked a question and answers on the console's input handle. One answer clears the value and
 * notifies the action listener, another falls back to the normal Input focus behaviour, and any
 * other answer leaves the field unchanged. The getInput and setInput overrides turn
 * whitespace-only values into null, so every check here only needs a null test.
 */
package com.lordara.license.core;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Input;

final class ConfirmingInput extends Input 
{
  private static final short[] scrambledTable = {101, -119, 101, 21, 1139, 13584, -736, -791, -761, -776, -12132, -3299, 13147,
            -735, -792, -761, -776, -13620, -3928, 15264, -15263, -4700, 2725, -334, 13781, -723, -758, -779, -751,
            -837, -747};

  public ConfirmingInput(String command, String label)
  {
    super(command, label);
  }

  // Decodes a string kept in scrambledTable; the first argument is not used.
  private static String decode(int key, int size, int offset)
  {
    int value = offset + 68;
    short[] table = scrambledTable;
    // size 1 gives 28 characters and size 0 gives 1.
    int length = size * 27 + 1;
    char[] buffer = new char[length];
    int index = 3;
    int pos = 0;
    if (table == null)
    {
      value = value + index + 764;
      index = 3;
      pos = 0;
    }
    while (true)
    {
      ++index;
      buffer[pos] = (char)value;
      if (pos + 1 == length) return new String(buffer);
      value = value + table[index] + 764;
      ++pos;
    }
  }

  @Override
  public final void focusEvent(ActionEvent event)
  {
    // Any exception from reading or printing is caught below and printed, and the input is left
    // unchanged.
    ConsoleSystem system = event.getSystem();
  
    try
    {
      String input = getInput();
      if((input==null) || (input.trim().equals(""))) 
      {
        super.focusEvent(event); return;
      }
  
      String line = null;
      system.getOutputHandle().print(decode(0, 1, -16279));
      line = system.getInputHandle().readLine().trim().toUpperCase();
      if (line.equals(decode(0, 0, 0)))
      {
        // The value is cleared before the listener is told, so the listener sees the field as
        // empty.
        setInput(null);
        if (getActionListener() != null)
        {
          getActionListener().actionPerformed(
                    new ActionEvent(event.getSystem(), this, ""));
        }
      }
      else if (line.equals(decode(0, 0, 1))) super.focusEvent(event);
    }
    catch(Exception e) { e.printStackTrace(); }
  }

  @Override
  public final String getInput()
  {
    String t = super.getInput();
    // Whitespace-only text is returned as null, which matches the blank test in focusEvent.
    if ((t!=null)&&(t.trim().equals(""))) return null;
    return t;
  }

  @Override
  public final void setInput(String inp)
  {
    if ((inp!=null)&&(inp.trim().equals(""))) super.setInput(null);
    else super.setInput(inp);
  }
}
