/*
 * Stores up to a fixed number of objects in a circular array and overwrites the oldest when full;
 * offset marks the slot of the oldest entry once the array has wrapped.
 */
package libs.epixx.util;

public class RingBuffer {
	private Object[] objects;
	private int offset;
	private int size;
	
	public RingBuffer(int maxsize) {
		objects = new Object[maxsize];
	}
	
	public int getSize() {
		return size;
	}
	
	public int getMaxSize() {
		return objects.length;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("RingBuffer:\n");
		for (int i=0; i<size; i++) {
			s.append("  " + getObject(i) + "\n");
		}
		return s.toString();
	}
	
	public void addObject(Object o) {
		// With capacity 3 holding A, B and C, adding D gives [D,B,C] and offset 1, so getObject(0)
		// returns B and getLastObject(0) returns D.
		if (size == objects.length) {
			objects[offset%objects.length] = o;
			offset++;
		}
		else {
			objects[size] = o;
			size++;
		}
	}
	
	public Object getObject(int index) {
		Object o = null;
		if (index >= 0 && index < size) {
			o = objects[(index+offset)%size];
		}
		return o;
	}
	
	public Object getLastObject(int index) {
		Object o = null;
		if (index >= 0 && index < size) {
			o = objects[(size+offset-1-index)%size];
		}
		return o;
	}
	
	public void setLastObject(Object o) {
		// Needs at least one element, because with size 0 the modulo throws ArithmeticException.
		objects[(size+offset-1)%size] = o;
	}
	
	public void removeAll() {
		for (int i=0; i<objects.length; i++) {
			objects[i] = null;
		}
		offset = 0;
		size = 0;
	}
}
