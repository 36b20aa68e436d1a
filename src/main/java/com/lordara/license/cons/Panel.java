package com.lordara.license.cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Panel extends Component
{	
	private PanelDecor decor = null;
	private ArrayList components = new ArrayList();
	private Component focusComponent = null;

    private static final byte[] encodedTable = new byte[] { ')', (byte)249, (byte)202, (byte)251, '\"', '\u001f', '\"', '\u001c', (byte)201, '7', '\u0003' };

	public Panel(String name) 
	{
		setName(name);
	}

	public void setFocus(Component component) 
	{
		if (this.getComponentIndex(component) != -1) 
		{
			focusComponent = component;
		}
	}

	public void setFocus(int index) 
	{
		focusComponent = getComponentAt(index);
	}

	public void setDecor(PanelDecor decor) 
	{
		this.decor = decor;
	}

	public PanelDecor getDecorator() 
	{
		return decor;
	}

	public void addComponent(Component component) 
	{
		components.add(component);
	}
	
	public Component getComponentAt(int index) 
	{
		return (Component)components.get(index);
	}

	public int getComponentIndex(Component component) 
	{
		return components.indexOf(component);
	}
	
	public int getComponentSize()
	{
		return components.size();
	}

	public void print(OutputHandle out) throws IOException 
	{
		this.printHeader(out);
		this.printComponents(out);
		this.printFocusComponent(out);
		this.printInputReady(out);
	}

	protected void printComponents(OutputHandle out) throws IOException 
	{
		Iterator iter = components.iterator();
	
		while (iter.hasNext()) 
		{
			Component component = (Component) iter.next();
			component.print(out);
			out.println("");
		}
	}

	protected void printFocusComponent(OutputHandle out) 
		throws IOException 
	{
		if (focusComponent != null)
			focusComponent.focusPrint(out);
	}

	public void printHeader(OutputHandle out) throws IOException
	{
		if (getDecorator() != null)
			out.print(decor.getHeadString());
	}

	public void printInputReady(OutputHandle out) throws IOException 
	{
		String info;

		if (getDecorator() != null) info = decor.getInputReadyString();
		else {
	        byte[] table = encodedTable;
	        int index = 4;
	        byte[] result = new byte[0x08];
	        int value = 105;
	        int pos = 0;
	        int step;
	        if (table == null) {
	            value = 8;
	            step = 105;
	        } else {
	            result[pos++] = (byte) value;
	            step = table[index];
	        }
	        while (true) {
	            value = value + step - 29;
	            index++;
	            result[pos++] = (byte) value;
	            if (pos == 8)
	                break;
	            step = table[index];
	        }
			info = new String(result, 0);
		}	
		out.print(info);
	}
}
