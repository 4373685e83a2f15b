package libs.epixx.xml;

import java.util.Collections;
import java.util.Vector;

/**
 * Siblings form a circular, doubly linked list: a lone node's next and prev are itself, and the
 * first child's prev is the last child. Every walk over children therefore stops on returning to
 * `child`, not on null.
 */
public class XMLNode
{
	/**
	 * The object for holding attributes of this XMLNode
	 */
	Vector attributes = new Vector();
	
	/**
	 * The object for holding object of this XMLNode - if any
	 */	
	XMLObject object;
	
	/**
	 * The parent of this XMLNode
	 */	
	XMLNode parent = null;
	
	/**
	 * The pointer to this object's children nodes
	 */	
	XMLNode child = null;
	
	/**
	 * Pointer to the next XMLNode in linked list
	 */
	XMLNode next;
	
	/**
	 * Pointer to the previous XMLNode in linked list
	 */
	XMLNode prev;
	
	/** 
	 * The name of this node 
	 */
	String name;
	
	/**
	 * The data of this node. If childNodes is not-null, data is considered to be null.
	 */
	String data;
	
	/**
	 * Constructs a new XMLNode object.
	 */
	public XMLNode ()
	{
		prev = this;
		next = this;
		name = null;
		data = null;
		object = null;
	}

	/**
	 * Constructs an XMLNode with the specified name.
	 * @param name The name of the node.
	 */
	public XMLNode (String name)
	{
		prev = this;
		next = this;
		this.name = name;
		data = null;
		object = null;
	}
	
	/**
	 * Constructs an XMLNode as a copy of another one.
	 * @param src An object 
	 */
	public XMLNode (XMLNode src)
	{
		// The copy starts as a standalone node with no siblings and no parent. Only attributes,
		// name, data, object and the children are taken from src.
		prev = this;
		next = this;
		name = null;
		data = null;
		object = null;
		if (src != null)
		{
			for (int i = 0; i < src.attributes.size(); i++)
				attributes.add(new XMLAttribute((XMLAttribute)src.attributes.elementAt(i)));
				
			if (src.name != null) name = new String(src.name);
			if (src.data != null) data = new String(src.data);
			// The object is copied through its Clone().
			if (src.object != null) object = src.object.Clone();
			if (src.child != null)
			{
				XMLNode tmp = src.child;
				// Children are copied by count because the circular list has no null end. Each
				// child is copied recursively, so the whole subtree is duplicated.
				int cnt = src.countChildren();
				for (int i = 0; i < cnt; i++)
				{
					addChild(new XMLNode(tmp));
					tmp = tmp.next;
				}
			}
		}
	}

	/**
	 * Compares this node with another one on String-basis, node children are ignored.
	 * @param comp The node to compare with.
	 * @return Return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 */
	public int compareTo (XMLNode comp)
	{
		return toString().compareTo(comp.toString());
	}
	
	/**
	 * Compares this node with a String on String-basis
	 * @param comp The String to compare with.
	 * @return Return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified String.
	 */
	public int compareTo (String comp)
	{
		return this.toString().compareTo(comp);
	}

	/**
	 * Compares this node with a String 
	 * @param comp The String to compare with.
	 * @return Returns true, if the name of node and the String are equal.
	 */
	public boolean equals (String comp)
	{
		// A node whose name is null throws NullPointerException here.
		return name.compareTo(comp) == 0;
	}
	
	/**
	 * Compares this node with another one on String basis and returns true 
	 * if they are equal. Children and object aren't compared.
	 * @param comp The node to compare wit h
	 * @return True: the nodes are equal value-wise(without considering
	 * children nodes, etc...), false otherwise.
	 */
	public boolean equals (XMLNode comp)
	{
		return compareTo(comp) == 0;
	}

	/**
	 * Returns the String representation of this node. This String is in XML format, 
	 * data of this node and all of its attributes are included in the result. 
	 * The object and the children of node will be ignored !
	 * @return The String representation of this node.
	 */
	@Override
	public String toString()
	{
		return toString(0);
	}

	/**
	 * Returns the String representation of this node. This String is in XML format, 
	 * data of this node and all of its attributes are included in the result. 
	 * The object and the children of node will be ignored !
	 * @param indentLevel The level of indentation
	 * @return The String representation of this node.
	 */
	public String toString(int indentLevel)
	{
		StringBuffer ret = new StringBuffer();
		int j;

		// Indent the start of the tag
		for (j = 0; j < indentLevel; j++)
		{
			ret.append("  ");
		}
		
		ret.append("<" + name);
		for (j = 0; j < attributes.size(); j++)
			ret.append(" " + attributes.elementAt(j));

		// Data is written only for a node without children. A node with children yields just its
		// opening tag, so compareTo and equals see neither data nor children there.
		if ((data != null) && (child == null))
		{ 
			ret.append(">" + XMLTree.addEntities(data));

			ret.append("</" + name + ">");
		}
		else
		{
			if (child != null)
				ret.append(">");
			else
				ret.append("/>");
		}
		
		return ret.toString();
	}
	
	/**
	 * Returns the name of node 
	 * @return  The name of node
	 */
	public String getName() { return name; }

	/**
	 * Returns the data of node
	 * @return The data of node
	 */
	public String getData() { return data; }

	/**
	 * Returns the object of this node
	 * @return The object of this node
	 */
	public XMLObject getObject() { return object; }
	
	/**
	 * Returns a two dimensional array containing attribute name-value pairs of this node.
	 * <br>
	 * If node doesn't have any attributes, it returns null
	 * @return a two dimensional array containing attribute name-value pairs of this node
	 */
	public String[][] getAttributes()
	{ 
		String[][] tag;	
		if (attributes.size() > 0)
		{
			XMLAttribute attr;
			int size = attributes.size();
			tag = new String[size][2]; 
			for (int i = 0; i < size; i++)
			{
				attr = (XMLAttribute)(attributes.elementAt(i));
				tag[i][0] = attr.getName();
				tag[i][1] = attr.getValue();
			}
		}
		else
			tag = null;
			
		return tag;
	}

	/**
	 * Returns the value of the attribute with the specified name. If attribute
	 * doesn't exist, the method returns null instead.
	 * @param name The name of attribute
	 * @return The value of the attribute with the specified name
	 */
	public String getAttribute(String name)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			XMLAttribute attr = (XMLAttribute)attributes.elementAt(i);
			// With duplicate names, the first attribute wins. A null name throws once any
			// attribute exists.
			if (name.compareTo(attr.getName()) == 0)
			{
				return attr.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Returns the int value of the attribute with the specified name. If attribute
	 * doesn't exist, the method returns the minimum int value (Integer.MIN_VALUE) instead.
	 * @param name The name of attribute
	 * @return The value of the attribute with the specified name
	 */
	public int getIntAttribute(String name)
	{
		// parseInt throws for both a missing attribute (null) and non-numeric text, so either case
		// yields the sentinel. A stored value equal to the sentinel cannot be told apart from
		// these.
		try { return Integer.parseInt(getAttribute(name)); }
		catch (Exception e) { return Integer.MIN_VALUE; }
	}
	
	/**
	 * Returns the long value of the attribute with the specified name. If attribute
	 * doesn't exist, the method returns the minimum long value (Long.MIN_VALUE) instead.
	 * @param name The name of attribute
	 * @return The value of the attribute with the specified name
	 */
	public long getLongAttribute(String name)
	{
		try { return Long.parseLong(getAttribute(name)); }
		catch (Exception e) { return Long.MIN_VALUE; }
	}
	
	/**
	 * Returns the double value of the attribute with the specified name. If attribute
	 * doesn't exist, the method returns Double.MIN_VALUE instead.
	 * @param name The name of attribute
	 * @return The double value of the attribute with the specified name
	 */
	public Double getDoubleAttribute(String name)
	{
		try { return Double.parseDouble(getAttribute(name)); }
		catch (Exception e) { return Double.MIN_VALUE; }
	}

	/**
	 * Returns the boolean value of the attribute with the specified name. If attribute
	 * doesn't exist, the method returns false instead. 
	 * @param name The name of attribute
	 * @return The boolean value of the attribute with the specified name
	 */
	public boolean getBooleanAttribute(String name)
	{
		String tmp;
		
		tmp = getAttribute(name);
		// The match is case-sensitive; only "true", "yes" and "y" count as true.
		if ((tmp != null) &&
			((tmp.compareTo("true") == 0) || (tmp.compareTo("yes") == 0) || (tmp.compareTo("y") == 0)))
		{
			return true;	
		}
		else
			return false;
	}

	/**
	 * Sets the name of node
	 * @param n The new name of node 
	 */
	public void setName(String n) { name = n; }
	
	/**
	 * Sets the data of node, node's child will not be affected
	 * @param d The node's new data
	 */
	public void setData(String d) { data = d; }

	/**
	 * Sets the node's object
	 * @param obj The node's new object
	 */
	public void setObject(XMLObject obj) { object = obj; }
		
	/**
	 * Sets whole new collection of node's attributes. All existing attributes will
	 * thus be removed from node
	 * @param a The node's new attribute collection
	 */
	public void setAttributes(String[][] a)
	{
		// The old attributes are cleared before the new ones are read, so a null array throws
		// after the node has already lost them.
		attributes.removeAllElements();
		for (int i = 0; i < a.length; i++)
			addAttribute(a[i][0], a[i][1]);
	}
	
	/**
	 * Sets the value of an attribute. If the attribute doesn't exist, 
	 * no action will be performed. 
	 * @param attr The name of the attribute
	 * @param value The new value for the attribute
	 */
	public void setAttribute(String attr, String value)
	{
		String tmp;

		for (int i = 0; i < attributes.size(); i++)
		{
			tmp = ((XMLAttribute)(attributes.elementAt(i))).getName(); 
			if (attr.compareTo(tmp) == 0)
			{
				// The replacement stays at the same index, so attribute order is preserved. Only
				// the first match is changed.
				attributes.setElementAt(new XMLAttribute(attr, value), i); 
				break;
			}
		}
	}

	/**
	 * Sets the name of the attribute. If the attribute doesn't exist, 
	 * no action will be performed.
	 * @param attr The name of the attribute
	 * @param newAttr The new name of the attribute
	 */
	public void setAttributeName(String attr, String newAttr)
	{
		XMLAttribute x;
		String tmp;
		
		for (int i = 0;i < attributes.size(); i++)
		{
			x = (XMLAttribute)(attributes.elementAt(i));
			tmp = x.getName(); 
			if (attr.compareTo(tmp) == 0)
			{
				// The existing attribute object is renamed in place rather than replaced.
				x.setName(newAttr);
				break;
			}
		}
	}
	
	/** 
	 * Adds a new attribute-name pair to this node. The method doesn not
	 * check if an attribute with the same name exists
	 * @param attr The attribute name
	 * @param value The value of new attributte
	 */
	public void addAttribute(String attr, String value)
	{
		// Duplicates are allowed. Later ones are shadowed by getAttribute, which returns the first
		// match.
		attributes.add(new XMLAttribute(attr, value));
	}

	/** 
	 * Adds new attribute-name pairs to this node. The method doesn not
	 * check if an attribute with the same name exists
	 * @param attr A two dimensional String array containing attribute name-value pairs
	 */
	public void addAttributes(String[][] attr)
	{
		if (attr != null)
		for (int i = 0; i < attr.length; i++)
			attributes.add(new XMLAttribute(attr[i][0], attr[i][1]));
	}
	
	/**
	 * Sets the value of an existing attribute, or creates a new 
	 * attribute with the specified value
	 * @param attr The name of the attribute
	 * @param value The value of the attribute
	 */
	public void setOrAddAttribute(String attr, String value)
	{
		if (getAttribute(attr) != null)
			setAttribute(attr, value);
		else
			addAttribute(attr, value);
	}
	
	/**
	 * Removes an attribute with the specified name from node
	 * @param name The attribute's name
	 * @return The removed attributes value.
	 */
	public String removeAttribute(String name)
	{
		XMLAttribute attr;
		
		for (int i = 0;i < attributes.size(); i++)
		{
			attr = (XMLAttribute)(attributes.elementAt(i));
			if (name.compareTo(attr.getName()) == 0)
			{
				attributes.removeElement(attr);
				return attr.getValue();
			}
		}
		
		return null;		
	}

	/**
	 * Sets the node's parent. <b>If you don't know what you are doing - don't call the method,
	 * unexpected behaviour can be the result.</b>
	 * @param parent The node's new parent
	 */
	public void setParent(XMLNode parent) {	this.parent = parent; }
	
	/**
	 * Returns the node's parent node, if any
	 * @return The node's parent node, if any
	 */
	public XMLNode getParent() { return parent; }
	
	/**
	 * Returns the node's next node, if any
	 * @return The node's next node, if any
	 */
	public XMLNode getNext() { return next; }

	/**
	 * Returns the node's prev node, if any
	 * @return The node's prev node, if any
	 */
	public XMLNode getPrev() { return prev; }

	
	/**
	 * Sets the child for node, this method should be used on a node 
	 * that doesn't have any children - other way unexpected behaviour 
	 * can be the result.<br>
	 * If you want to add a child to node, use addChild(...) method instead !
	 * @param ch The new child for node
	 */
	public void setChild(XMLNode ch) 
	{ 
		// Only the new child gets this node as its parent; any siblings linked to it keep their
		// own parent.
		child = ch;
		if (ch != null) ch.parent = this;
	}
	
	/**
	 * Returns node's first child
	 * @return Node's first child
	 */
	public XMLNode getChild() { return child; }	
	
	/**
	 * Returns node's "i"th child, or the last child if "i" is negative.
	 * @return Node's child, null if there is no such child
	 */
	public XMLNode getChild(int i)
	{
		if (child != null)
		{
			// A negative i returns the last child, which is the head's prev.
			if (i < 0)
				return child.prev;
			else if (i == 0)
				return child;
			
			XMLNode tmp = child;
			for (int j = 0; j < i; j++)
			{				
				tmp = tmp.next;
				// Wrapping back to the head means i is not below the child count. Example: with 3
				// children, i = 3 returns null.
				if (tmp == child)
				{
					tmp = null;
					break;
				}
			}
			
			if (tmp != child)
				return tmp;
			else
				return null;
		}	
		return null;
	}
	
	/**
	 * Returns node's last child
	 * @return Node's last child
	 */
	public XMLNode getLastChild () { return getChild(-1); }
	
	/**
	 * Adds a new child to node as a last child
	 * @param newChild The child to add
	 */
	public void addChild(XMLNode newChild) { addChild(newChild, -1); }

	/**
	 * Adds a new child to node as a "i"th child, child at position "i" and all children
	 * coming after it will be moved up by one index.
	 * @param newChild The child to add
	 * @param i the position of the new child
	 */
	public void addChild(XMLNode newChild, int i)
	{
		// The new node's own next and prev are overwritten and its old neighbours are not touched,
		// so it must not still be linked into another list.
		if (child == null)
		{
			newChild.parent = this;
			newChild.next = newChild;
			newChild.prev = newChild;
			child = newChild;
		}
		else if (i <= 0)
		{
			newChild.parent = this;
			newChild.next = child;
			newChild.prev = child.prev;
			child.prev.next = newChild;
			child.prev = newChild;
			if (i == 0)
				child = newChild;
		}
		else
		{
			int count = 0;
			XMLNode tmp = child;
			while (count < i)
			{
				tmp = tmp.next;
				// Walking back round to the head means i is past the end, so the node is appended.
				// Example: with 3 children, i = 3 appends and i = 1 inserts before the second
				// child.
				if (tmp == child)
				{
					newChild.parent = this;
					newChild.next = child;
					newChild.prev = child.prev;
					child.prev.next = newChild;
					child.prev = newChild;					
					return;
				}
				count++;
			}
			
			newChild.parent = this;
			newChild.next = tmp;
			newChild.prev = tmp.prev;
			tmp.prev.next = newChild;
			tmp.prev = newChild;
		}
	}
	
	/**
	 * Removes a child from node
	 * @param rem The child to remove
	 */
	public void removeChild(XMLNode rem)
	{		
		// The node is assumed to be a child of this node; that is not checked. Its own next, prev
		// and parent are left as they were.
		if (rem != null)
		if ((rem.next != null) && (rem.prev != null))
		{
			// A node linked only to itself is the single child, so the list becomes empty.
			if ((rem.next == rem) && (rem.prev == rem))
				child = null;
			else
			{
				if (child == rem) child = rem.next;
				rem.prev.next = rem.next;
				rem.next.prev = rem.prev;
			}
		}
	}
	
	/**
	 * Removes one of the children from the node
	 * @param name The name of the child to remove
	 * @return The XMLNode whose name 'name' contains
	 */
	public XMLNode removeChild (String name)
	{
		XMLNode ret = findChild(name);
		removeChild(ret);
		return ret;
	}
	
	/**
	 * Removes the "i"th child from node
	 * @param i The position of child, that will be removed
	 * @return The removed child
	 */
	public XMLNode removeChild (int i)
	{
		XMLNode ret = getChild(i);
		removeChild(ret);
		return ret;
	}

	/**
	 * Removes the the first child from node
	 * @return The removed child
	 */
	public XMLNode removeFirstChild ()
	{
		return removeChild(0);
	}

	/**
	 * Removes the last child from node
	 * @return The removed child
	 */
	public XMLNode removeLastChild ()
	{
		return removeChild(-1);
	}

	/**
	 * Removes the child whose "atrribute" attribute has "value" value 
	 * @param attribute The attribute name
	 * @param value The attribute value
	 * @return The removed child, null if none was found
	 */
	public XMLNode removeChildByAttribute(String attribute, String value)
	{
		XMLNode ret = findChildByAttribute(attribute, value);
		removeChild(ret);
		return ret;
	}
	
	/**
	 * Returns the position of "node" between node's children, return -1 if "node" isn't 
	 * one of the node's children
	 * @param node The node you are performing a search for
	 * @return The position of "node" between node's children
	 */
	public int indexOf (XMLNode node)
	{
		if (child != null)
		{
			XMLNode tmp = child;
			int i = 0;
			// The walk stops at the last child (whose next is the head), so every child is checked
			// exactly once.
			while ((tmp != node) && (tmp.next != child))
			{
				tmp = tmp.next;
				i++;
			}
				
			if (tmp == node)
				return i;
			else
				return -1;
		}
		else
			return -1;
	}
	
	/**
	 * Returns the node's first child whose name is equal to "name". 
	 * If no such child exists, null will be returned.
	 * @param name The name of the child
	 * @return Node's child who's name is "name"
	 */
	public XMLNode findChild(String name)
	{
		XMLNode ret;
		
		if (child != null)
		{
			ret = child;
			do
			{
				// A child whose name is null throws NullPointerException if it is reached before a
				// match.
				if (ret.name.compareTo(name) == 0)
				{
					return ret;
				}
				ret = ret.next;
			}
			while(ret != child);
		}
	
		return null;
	}

	/**
	 * Look up node's first child whose attribute's value is equal to "value". 
	 * If no such child exists, null will be returned.
	 * @param attribute attribute's name
	 * @param value attribute's value
	 * @return Node's child who's attribute's value is equal to "value"
	 */
	public XMLNode findChildByAttribute(String attribute, String value)
	{
		XMLNode ret;
		String tmp;
		
		if ((child != null) && (attribute != null) && (value != null))
		{
			ret = child;
			do
			{
				tmp = ret.getAttribute(attribute);
							
				if ((tmp != null) && (tmp.compareTo(value) == 0))
				{
					return ret;
				}
				ret = ret.next;
			}
			while(ret != child);
		}
	
		return null;
	}

	/**
	 * Look up node's first child who has attributes attributes[i] whose values are 
	 * equal to values[i]. If no such child exists, null will be returned.
	 * @param attributes[] collection of attribute names
	 * @param value[] collection of attribute values
	 * @return Node's first child witch all given attribute name-value pairs
	 */
	public XMLNode findChildByAttributes(String[] attributes, String[] values)
	{
		XMLNode ret;
		String attr;
		
		if ((child != null) && (attributes != null) && (values != null))
		{
			ret = child;
			do
			{
				int cnt = 0;
								
				// values must be at least as long as attributes. An empty attributes array matches
				// the first child.
				for (int i = 0; i < attributes.length; i++)
				{
					attr = ret.getAttribute(attributes[i]);
							
					if ((attr != null) && (attr.compareTo(values[i]) == 0))
						cnt++;
				}
				
				if (cnt == attributes.length)
					return ret;
					
				ret = ret.next;
			}
			while(ret != child);
		}
	
		return null;
	}
	
	private XMLNode findFirstChildByAttribute(String attribute)
	{
		return findFirstChildByAttribute(attribute, child);
	}

	// Returns the child from "beginWith" up to the end of the list with the smallest value of "attribute"
	private XMLNode findFirstChildByAttribute(String attribute, XMLNode beginWith)
	{
		if (beginWith != null)
		{
			XMLNode ret = beginWith;
			XMLNode min = null;
			String attr, tmp;
			
			do
			{
				attr = ret.getAttribute(attribute);
				
				if (attr != null)
				{
					if (min != null)
					{
						tmp = min.getAttribute(attribute);
						if (attr.compareTo(tmp) < 0)
						{
							min = ret;
						}
					}
					else
						min = ret;
				}
					
				ret = ret.next;
			}
			while(ret != child);
	
			return min;
		}
	
		return null;
	}

	private XMLNode findFirstChildByNameAndAttribute(String name, String attribute)
	{
		return findFirstChildByNameAndAttribute(name, attribute, child);
	}
	
	// Returns the child named "name" from "beginWith" up to the end of the list with the smallest value of "attribute"
	private XMLNode findFirstChildByNameAndAttribute(String name, String attribute, XMLNode beginWith)
	{
		if (beginWith != null)
		{
			XMLNode ret = beginWith;
			XMLNode min = null;
			String attr, tmp = null;
	
			do
			{
				if ((ret.getName() != null) && (ret.getName().compareTo(name) == 0))
				{
					attr = ret.getAttribute(attribute);
				
					if (attr != null)
					{
						if (min != null)
						{
							tmp = min.getAttribute(attribute);
							if (attr.compareTo(tmp) < 0)
								min = ret;
						}
						else
							min = ret;
					}
				}					
				ret = ret.next;
			}
			while(ret != child);
	
			return min;
		}
	
		return null;
	}

	/**
	 * Sorts the node's children according to the value(String comparison) 
	 * of their attributes whose name is "attribute"	
	 * @param attribute The attribute name
	 */
	public void sortChildrenByAttribute(String attribute)
	{
		sortChildrenByAttribute(attribute, false);
	}

	
	/**
	 * Sorts the node's children according to the value(String comparison) 
	 * of their attributes whose name is "attribute"	
	 * @param attribute The attribute name
	 * @param descending Defines the order of sort
	 */
	public void sortChildrenByAttribute(String attribute, boolean descending)
	{
		// This is a selection sort. The smallest child becomes the head simply by moving `child`,
		// since the list is circular. Each later slot is then swapped with the smallest child
		// among those that follow it. After cnt - 2 passes the last slot holds the remaining
		// child.
		int cnt = countChildren();
		
		XMLNode nextItem = findFirstChildByAttribute(attribute);
		if (nextItem != null)
		{
			child = nextItem;
			
			XMLNode tmp;
			nextItem = nextItem.next;
			int i = 0;
			while(i < (cnt - 2))
			{
				tmp = findFirstChildByAttribute(attribute, nextItem);
				if ((tmp != null) && (nextItem != tmp))	
				{
					swapChildren(nextItem, tmp);
					// After the swap, tmp sits where nextItem was, so tmp.next is the next slot to
					// fill.
					nextItem = tmp.next;
				}
				else
					nextItem = nextItem.next;
				i++;
			}
		}
		
		// Descending order is produced by reversing the ascending result.
		if (descending)
			reverseChildren();
	}

	/**
	 * Sorts the node's children according to the value(String comparison) 
	 * of their attributes whose name is "attribute" and node's name.
	 * @param attribute The attribute name
	 */
	public void sortChildrenByNameAndAttribute(String attribute)
	{
		sortChildrenByNameAndAttribute(attribute, false);
	}

	/**
	 * Sorts the node's children according to the value(String comparison) 
	 * of their attributes whose name is "attribute" and node's name. This method
	 * also enables the to choose between ascending and descending sort.
	 * @param attribute The attribute name
	 * @param descending Defines the order of sort
	 */
	public void sortChildrenByNameAndAttribute(String attribute, boolean descending)
	{
		if (child != null)
		{
			XMLNode tmp = child, tmp2;
			XMLNode nextItem = null;
			int cnt = countChildren();
			int i = 0, j;
			
			// Collect the node names, keeping the list in ascending order
			Vector names = new Vector();
			String nmActive, nmTest;
			while(i < cnt)
			{
				nmActive = tmp.getName();
				if ((nmActive != null) && (tmp.getAttribute(attribute) != null))
				{
					int size = names.size();
					for (j = 0; j < size; j++)
					{
						
						nmTest = (String)names.elementAt(j);
						if (nmActive.compareTo(nmTest) < 0)
						{
							names.add(j, nmActive);
							break;
						}
					}
					if (names.size() == size)
						names.add(nmActive);
				}
								
				i++;
				tmp = tmp.next;
			}

			if (names.size() > 0)
			{
				// If descending then reverse...
				if (descending) Collections.reverse(names);
	
				// Sort the node's children by node's name and value of given attribute 	
				int size = names.size();
				tmp = findFirstChildByNameAndAttribute(((String)names.elementAt(0)), attribute);
				if (tmp != null)
				{
					child = tmp;	
					nextItem = tmp.next;
					// The last entry gets no pass of its own; its child is whatever remains in
					// that slot.
					for (j = 1; j < (size - 1); j++)
					{
						tmp2 = findFirstChildByNameAndAttribute(((String)names.elementAt(j)), attribute, nextItem);
						if ((tmp2 != null) && (nextItem != tmp2))	
						{
							swapChildren(nextItem, tmp2);
							nextItem = tmp2.next;
						}
						else
							nextItem = nextItem.next;
					}
				}
			}
		}
	}
	
	/**
	 * Reverses the order of node's children
	 */
	public void reverseChildren()
	{
		if (child != null)
		{
			// The last child becomes the head first. Then pairs are swapped from both ends inward.
			// Example: a,b,c,d becomes d,a,b,c after the head moves, and one swap of a and c gives
			// d,c,b,a. For five children (cnt - 1) / 2 = 2 swaps are needed.
			XMLNode tmp1 = child.prev;
			child = tmp1;
			XMLNode tmp = child.prev;
			XMLNode tmp2 = child.next;
			int cnt = countChildren();
			for (int i = 0; i < (cnt - 1) / 2; i++)
			{
				// The neighbours are read before the swap because swapChildren relinks them.
				XMLNode nextTmp = tmp.prev;
				XMLNode nextTmp2 = tmp2.next;
	
				swapChildren(tmp2, tmp);
	
				tmp = nextTmp;
				tmp2 = nextTmp2; 		
			}
		}
	}

	/**
	 * Returns the number of node's children
	 */
	public int countChildren()
	{
		// This walks the whole circle, so it costs time linear in the number of children.
		int i = 0;
		
		if (child != null)
		{
			i++;
			XMLNode tmp = child.next;
			while (tmp != child)
			{
				i++;
				tmp = tmp.next;
			}
		}
		
		return i;
	}

	/**
	 * Counts the number of levels from the root node down to this node
	 * @return The number of ancestors of this node, 0 if node doesn't have a parent
	 */
	public int getHeight()
	{
		XMLNode tmp = this;
		int cnt = 0;
		
		// This counts ancestors, so a root returns 0.
		while (tmp.parent != null)
		{
			tmp = tmp.parent; 
			cnt++;
		}
		
		return cnt;
	}

	/**
	 * Adjacent nodes get their own branches because the general relinking would leave each of them
	 * pointing at itself. It never moves the head reference `child`, so a caller swapping the head
	 * must update it.
	 */
	private void swapChildren(XMLNode node1, XMLNode node2) 
	{
		// Swap adjacent nodes
		if (node1.next == node2)
		{
			node1.prev.next = node2;
			node2.next.prev = node1;
			node2.prev = node1.prev;
			node1.next = node2.next;
			
			node2.next = node1;
			node1.prev = node2;
		}
		else if (node1.prev == node2)
		{
			node1.next.prev = node2;
			node2.prev.next = node1;
			node2.next = node1.next;
			node1.prev = node2.prev;
			
			node2.prev = node1;
			node1.next = node2;			
		}
		// Swap non-adjacent nodes
		else
		{
			node1.prev.next = node2;
			node1.next.prev = node2;
			node2.prev.next = node1;
			node2.next.prev = node1;
			
			XMLNode tmp = node1.next;
			node1.next = node2.next;
			node2.next = tmp;

			tmp = node1.prev;
			node1.prev = node2.prev;
			node2.prev = tmp;
		}
	}
}
