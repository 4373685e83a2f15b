/*
 * Parses a small subset of XML text into a tree of XMLNode objects held in root, and provides
 * searches, sorts and an indented text dump over that tree. The string constructor runs a
 * per-character state machine that opens nodes, attaches attributes and stores element text,
 * decoding entities with parseEntities. addEntities performs the reverse encoding. Every traversal
 * walks the tree iteratively in pre-order through getChild(), getNext() and getParent(), and
 * treats a node whose getNext() equals the first node of its level as the last sibling. Static
 * variants start from any XMLNode, and the instance variants pass in root.
 */
package libs.epixx.xml;

import java.util.LinkedList;
import java.util.Vector;

import libs.epixx.util.Debugger;

public class XMLTree {
  /**
   * Top of the parsed tree; null when the input was null, the parse reached PARSE_ERROR, or
   * setRoot was given null. Every instance search, sort, dump and toVector starts here.
   */
  private XMLNode root;
  /**
   * Parser states used only by the string constructor. END_OF_DATA and PARSE_ERROR have no case in
   * its switch, so once either is entered every remaining character is ignored.
   */
  private static final int PRE_TAG = 0;
  private static final int TAG_OPEN = 1;
  private static final int TAG_NAME = 2;
  private static final int TAG_SPACE = 3;
  private static final int TAG_SLASH = 4;
  private static final int TAG_CLOSE = 5;
  private static final int ATTR_NAME = 6;
  private static final int ATTR_EQUAL = 7;
  private static final int ATTR_1ST_QUOTE = 8;
  private static final int ATTR_VALUE = 9;
  private static final int ATTR_2ND_QUOTE = 10;
  private static final int ELEM_DATA = 11;
  private static final int END_OF_DATA = 12;
  private static final int PARSE_ERROR = 13;

  // Character-by-character state machine parser; leaves root null on a parse error.
  public XMLTree(String data) {
    XMLNode current;
    String tagName;
    String cData;
    String attrName;
    String attrValue;
    char c;
    int i;
    int state;
    int size;
    Object st;

    // Only PARSE_ERROR clears root after the loop, so truncated input such as "<a><b>" still
    // yields root a with child b.
    root = null;
    if(data!=null) {
      size= data.length();
      current= null;
      state= PRE_TAG;
      tagName= null;
      cData= null;
      attrName= null;
      attrValue= null;
      // The body can move i forward to the next '>' when it skips a closing tag or declaration;
      // the loop's own increment then steps past that '>'.
      for(i= 0; i< size; i++) {
        c= data.charAt(i);
        // Newlines are dropped everywhere except inside element text and quoted attribute values,
        // so a newline inside a tag name or between attributes has no effect.
        if(c=='\n'&&state!=ELEM_DATA&&state!=ATTR_VALUE)
          continue;

        switch(state) {
          case PRE_TAG:
            if(c=='<') {
              state= TAG_OPEN;
            }
            break;
          case ATTR_NAME:
            if(c=='=') {
              state= ATTR_EQUAL;
            } else {
              // Everything up to '=' joins the name, spaces included, so "x =" gives the attribute
              // name "x ".
              attrName= attrName + c;
            }
            break;
          case TAG_NAME:
            switch(c) {
              case '/':
                state= TAG_SLASH;
                break;
              case ' ':
              case '\t':
              case '\r':
                state= TAG_SPACE;
                break;
              case '>':
                state= ELEM_DATA;
                cData= new String();
                break;
              default:
                tagName= tagName + c;
            }

            // A name ends at '/', whitespace or '>', and the node is created at that point. The
            // first one becomes root; later ones are appended under current and become current, so
            // nesting follows the open tags.
            if(state!=TAG_NAME) {
              if(current==null) {
                root= new XMLNode(tagName.toString());
                current= root;
                tagName= null;
              } else {
                current.addChild(new XMLNode(tagName.toString()));
                current= current.getLastChild();
                tagName= null;
              }
            }
            break;
          case ATTR_EQUAL:
            // Only a double quote opens a value; any other character between '=' and the quote is
            // skipped.
            if(c=='"') {
              state= ATTR_1ST_QUOTE;
            }
            break;
          case ATTR_VALUE:
            if(c=='"') {
              state= ATTR_2ND_QUOTE;
            } else {
              attrValue= attrValue + c;
            }
            break;
          case ELEM_DATA:
            // Text is stored only when this '<' starts a closing tag; text before a child element
            // is thrown away when cData is reset. For example, "<a>hi<b/></a>" leaves a with no
            // data. A malformed '&' makes parseEntities return null, and that null becomes the
            // data.
            if(c=='<') {
              if(i+1< size&&data.charAt(i+ 1)=='/')
                current.setData(parseEntities(cData));
              cData= null;
              state= TAG_OPEN;
            } else {
              cData= cData + c;
            }
            break;
          case TAG_OPEN:
            if(c=='/') {
              // The closing tag's name is not read or checked against current. Closing root ends
              // parsing, and anything after it is ignored.
              i= data.indexOf('>', i);
              if(i< 0)
                i= size;
              if(current.getParent()==null) {
                state= END_OF_DATA;
              } else {
                current= current.getParent();
                state= TAG_CLOSE;
              }
            } else if(c=='?'||c=='!') {
              // Declarations and processing instructions such as "<?xml ...?>" or "<!DOCTYPE ...>"
              // are skipped up to the next '>'.
              i= data.indexOf('>', i);
              if(i< 0)
                i= size;
              state= PRE_TAG;
            } else {
              tagName= new String();
              tagName= tagName + c;
              state= TAG_NAME;
            }
            break;
          case TAG_SLASH:
            // Entered after a '/' inside a start tag, so this character, normally '>', is consumed
            // whatever it is. The self-closed node is then left by moving back to its parent.
            if(current.getParent()==null) {
              state= END_OF_DATA;
            } else {
              current= current.getParent();
              state= TAG_CLOSE;
            }
            break;
          case TAG_CLOSE:
            // Text that follows a child's end tag is skipped here, so it never reaches the
            // parent's data.
            if(c=='<') {
              state= TAG_OPEN;
            }
            break;
          case TAG_SPACE:
            if(c==' '||c=='\t'||c=='\r')
              break;
            if(c=='/') {
              state= TAG_SLASH;
              break;
            }
            if(c=='>') {
              cData= new String();
              state= ELEM_DATA;
              break;
            }
            // The first non-space character after a tag name or a previous attribute starts a new
            // attribute name.
            attrName= new String();
            attrName= attrName + c;
            state= ATTR_NAME;
            break;
          case ATTR_1ST_QUOTE:
            // First character after the opening quote; a second quote here gives an empty value,
            // so x="" stores "" for x.
            attrValue= new String();
            if(c=='"') {
              state= ATTR_2ND_QUOTE;
            } else {
              attrValue= attrValue + c;
              state= ATTR_VALUE;
            }
            break;
          case ATTR_2ND_QUOTE:
            // Only '/', whitespace or '>' may follow a closing quote. Anything else, as in
            // a="1"b="2", sets PARSE_ERROR, and root is discarded after the loop.
            switch(c) {
              case '/':
                state= TAG_SLASH;
                break;
              case ' ':
              case '\t':
              case '\r':
                state= TAG_SPACE;
                break;
              case '>':
                cData= new String();
                state= ELEM_DATA;
                break;
              default:
                state= PARSE_ERROR;
            }
            // The attribute is added whichever branch ran, with its value decoded, so "&lt;" is
            // stored as "<".
            current.addAttribute(attrName,parseEntities(attrValue));
            attrName= null;
            attrValue= null;
            break;
        }
      }
      st= null;
      cData= null;
      attrName= null;
      attrValue= null;
      if(state==PARSE_ERROR)
        root= null;
    }
  }

  /**
   * Builds root through XMLNode's copy constructor from the other tree's root; a null argument
   * gives a tree with a null root.
   */
  public XMLTree(XMLTree copyTree) {
    if(copyTree!=null) {
      this.root= new XMLNode(copyTree.root);
    } else {
      this.root = null;
    }
  }

  /**
   * Like the tree copy, but any node can serve as the source of the new root.
   */
  public XMLTree(XMLNode copyNode) {
    if(copyNode!=null) {
      this.root= new XMLNode(copyNode);
    } else {
      this.root = null;
    }
  }

  /**
   * Prints each node on its own line with XMLNode.toString(indent) in pre-order. It writes an end
   * tag, indented two spaces per level, after the last descendant of every node that has children.
   * For root r with children a (holding x) and b, the output is r, a, x, "  </a>", b, "</r>".
   */
  public String toString() {
    StringBuffer dumpData;
    XMLNode current;
    XMLNode top;
    LinkedList sTop;    // stack of top nodes
    LinkedList sTag;    // stack of tags
    int indent;
    int i;

    dumpData= new StringBuffer();
    sTag= new LinkedList();
    sTop= new LinkedList();
    current= root;
    top= current;
    indent= 0;

    while(current!=null) {
      dumpData.append(current.toString(indent)+"\n");
      // Descending from a node that has a later sibling saves that sibling, the level's first node
      // and this indent. This lets the walk and its indentation resume there.
      if(current.getNext()!=top) {
        if(current.getChild()!=null) {
          sTag.addFirst(current.getName());
          sTag.addFirst(new Integer(indent));
          sTop.addFirst(current.getNext());
          sTop.addFirst(top);
          sTop.addFirst(new Integer(indent));
          current= current.getChild();
          top= current;
          indent++;
        } else {
          current= current.getNext();
          continue;
        }
      } else if (current.getChild()!=null) {
        sTag.addFirst(current.getName());
        sTag.addFirst(new Integer(indent));
        current= current.getChild();
        top= current;

        indent++;
      } else {
        // At a last-sibling leaf, the saved indent belongs to the nearest ancestor that still has
        // an unvisited sibling. End tags are written down to and including that ancestor's. With
        // nothing saved, the indent stays at the leaf's level, which no queued tag matches, so
        // every remaining end tag is written.
        if(sTop.size()>0)
          indent= ((Integer)sTop.removeFirst()).intValue();

        while(sTag.size()>0) {
          i= ((Integer)sTag.removeFirst()).intValue();
          String tag= (String)sTag.removeFirst();
          for(int j= 0; j< i; j++)
            dumpData.append("  ");
          dumpData.append("</"+tag+">\n");
          if(i==indent)
            break;
        }

        if(sTop.size()>0) {
          top= (XMLNode)sTop.removeFirst();
          current= (XMLNode)sTop.removeFirst();
        } else {
          break;
        }
      }
    }

    return dumpData.toString();
  }

  public XMLNode getRoot() {
    return root;
  }

  public void setRoot(XMLNode newRoot) {
    root= newRoot;
  }

  /**
   * Encodes characters above 127 as decimal references and the characters " & < > = as named
   * entities. For example, "a<é" becomes "a&lt;&#233;". Apostrophes and control characters pass
   * through unchanged, and a null rawData throws NullPointerException.
   */
  public static String addEntities(String rawData) {
    StringBuffer encodedData;
    int size;
    char c;

    encodedData= new StringBuffer();
    size= rawData.length();

    for(int i= 0; i< size; i++) {
      c= rawData.charAt(i);
      if(c< 0||c> 127) {
        encodedData.append("&#"+(int)c+";");
      } else if(c=='"') {
        encodedData.append("&quot;");
      } else if(c=='&') {
        encodedData.append("&amp;");
      } else if(c=='<') {
        encodedData.append("&lt;");
      } else if(c=='>') {
        encodedData.append("&gt;");
      } else if(c=='=') {
        encodedData.append("&equal;");
      } else {
        encodedData.append(c);
      }
    }

    return encodedData.toString();
  }

  public static String parseEntities(String origData) {
    StringBuffer resolvedData;
    int size;
    int end;
    char c;

    resolvedData= new StringBuffer();
    size= origData.length();

    for(int i= 0; i< size; i++) {
      c= origData.charAt(i);
      if(c=='&') {
        // Each '&' needs a later ';'. Otherwise the input goes to Debugger with level 3 and the
        // whole result is null, not a partial string.
        end= origData.indexOf(';',i);
        if(end<0||end>=origData.length()) {
          Debugger.println("XMLTree.parseEntities failed to parse:\n"+origData,3);
          return null;
        }

        // Numeric references: "&#x41;" parses "41" in base 16 and "&#65;" in base 10, both giving
        // 'A'. The value is cast to char, and non-digit text makes Integer.parseInt throw
        // NumberFormatException.
        if(origData.charAt(i+ 1)=='#') {
          if(i+2< end&&(origData.charAt(i+2)=='x'||origData.charAt(i+2)=='X'))
            resolvedData.append((char)Integer.parseInt(origData.substring(i+3,end),16));
          else
            resolvedData.append((char)Integer.parseInt(origData.substring(i+2,end)));
        } else {
          // Only the five names that addEntities produces are recognized; any other, such as
          // "&nbsp;", is dropped with nothing appended.
          String symbolName= origData.substring(i,end+1);
          if(symbolName.compareTo("&quot;")==0) {
            resolvedData.append('"');
          } else if(symbolName.compareTo("&amp;")==0) {
            resolvedData.append('&');
          } else if(symbolName.compareTo("&lt;")==0) {
            resolvedData.append('<');
          } else if(symbolName.compareTo("&gt;")==0) {
            resolvedData.append('>');
          } else if(symbolName.compareTo("&equal;")==0) {
            resolvedData.append('=');
          }
        }
        // Jumps to the ';' so the loop's increment resumes after the entity.
        i= end;
      } else {
        resolvedData.append(c);
      }
    }

    return resolvedData.toString();
  }

  /**
   * Returns the first node in pre-order from root whose name equals nodeName. Nodes with a null
   * name are skipped, and null comes back when nothing matches.
   */
  public XMLNode findNode(String nodeName) {
    XMLNode top;
    XMLNode current;
    LinkedList sTop;

    sTop= new LinkedList();
    current= root;
    top= current;
    while(current!=null) {
      if(current.getName()!=null)
      if(current.getName().compareTo(nodeName)==0)
        return current;

      // sTop holds (next sibling, level start) pairs, pushed only when descending from a node that
      // is not last on its level. A last-sibling leaf pops the newest pair and resumes at the
      // nearest ancestor's next sibling; an empty stack ends the walk.
      if(current.getNext()!=top) {
        if(current.getChild()!=null) {
          sTop.addFirst(current.getNext());
          sTop.addFirst(top);
          current= current.getChild();
          top= current;
        } else {
          current= current.getNext();
          continue;
        }
      } else {
        if(current.getChild()!=null) {
          current= current.getChild();
          top= current;
        } else {
          if(sTop.size()> 0) {
            top= (XMLNode)sTop.removeFirst();
            current= (XMLNode)sTop.removeFirst();
          } else {
            break;
          }
        }
      }
    }

    return null;
  }

  public XMLNode findNodeByAttribute(String attributeName, String attributeValue) {
    return findNodeByAttribute(root, attributeName, attributeValue);
  }

  /**
   * Returns the first pre-order node whose getAttribute(attributeName) equals attributeValue, or
   * null.
   */
  public static XMLNode findNodeByAttribute(XMLNode tree, String attributeName, String attributeValue) {
    XMLNode top;
    XMLNode current;
    String value;
    LinkedList sTop;

    sTop= new LinkedList();
    current= tree;
    // The stop test compares getNext() with the start node, so when tree has siblings, they and
    // their subtrees are searched too. The walk stops at a sibling whose getNext() is tree.
    top= current;
    while(current!=null) {
      value= current.getAttribute(attributeName);
      if(value!=null&&value.compareTo(attributeValue)==0)
        return current;

      if(current.getNext()!=top) {
        if(current.getChild()!=null) {
          sTop.addFirst(current.getNext());
          sTop.addFirst(top);
          current= current.getChild();
          top= current;
        } else {
          current= current.getNext();
          continue;
        }
      } else {
        if(current.getChild()!=null) {
          current= current.getChild();
          top= current;
        } else {
          if(sTop.size()> 0) {
            top= (XMLNode)sTop.removeFirst();
            current= (XMLNode)sTop.removeFirst();
          } else {
            break;
          }
        }
      }
    }

    return null;
  }

  public Vector listNodesByName(String nodeName) {
    return listNodesByName(root, nodeName);
  }

  /**
   * Collects every pre-order node named nodeName into a new Vector instead of stopping at the
   * first. The Vector is empty when tree is null or nothing matches.
   */
  public static Vector listNodesByName(XMLNode tree, String nodeName) {
    XMLNode top;
    XMLNode current;
    LinkedList sTop;
    Vector result;

    sTop= new LinkedList();
    result= new Vector();
    current= tree;
    top= current;
    while(current!=null) {
      if(current.getName()!=null)
      if(current.getName().compareTo(nodeName)==0)
        result.add(current);

      if(current.getNext()!=top) {
        if(current.getChild()!=null) {
          sTop.addFirst(current.getNext());
          sTop.addFirst(top);
          current= current.getChild();
          top= current;
        } else {
          current= current.getNext();
          continue;
        }
      } else {
        if(current.getChild()!=null) {
          current= current.getChild();
          top= current;
        } else {
          if(sTop.size()> 0) {
            top= (XMLNode)sTop.removeFirst();
            current= (XMLNode)sTop.removeFirst();
          } else {
            break;
          }
        }
      }
    }

    return result;
  }

  public Vector listNodesByAttribute(String attributeName, String attributeValue) {
    return listNodesByAttribute(root, attributeName, attributeValue);
  }

  /**
   * Collects every pre-order node whose attribute value matches, in the same walk as
   * findNodeByAttribute; the Vector is empty when nothing matches.
   */
  public static Vector listNodesByAttribute(XMLNode tree, String attributeName, String attributeValue) {
    XMLNode top;
    XMLNode current;
    String value;
    LinkedList sTop;
    Vector result;

    sTop= new LinkedList();
    result= new Vector();
    current= tree;
    top= current;
    while(current!=null) {
      value= current.getAttribute(attributeName);
      if(value!=null&&value.compareTo(attributeValue)==0)
        result.add(current);

      if(current.getNext()!=top) {
        if(current.getChild()!=null) {
          sTop.addFirst(current.getNext());
          sTop.addFirst(top);
          current= current.getChild();
          top= current;
        } else {
          current= current.getNext();
          continue;
        }
      } else {
        if(current.getChild()!=null) {
          current= current.getChild();
          top= current;
        } else {
          if(sTop.size()> 0) {
            top= (XMLNode)sTop.removeFirst();
            current= (XMLNode)sTop.removeFirst();
          } else {
            break;
          }
       }
      }
    }

    return result;
  }

  public void sortChildrenByAttribute(String attributeName) {
    sortChildrenByAttribute(root, attributeName, false);
  }

  public void sortChildrenByAttribute(String attributeName, boolean reverse) {
    sortChildrenByAttribute(root, attributeName, reverse);
  }

  public static void sortChildrenByAttribute(XMLNode tree, String attributeName) {
    sortChildrenByAttribute(tree, attributeName, false);
  }

  /**
   * Calls XMLNode.sortChildrenByAttribute, passing reverse through, on every visited node that has
   * children.
   */
  public static void sortChildrenByAttribute(XMLNode tree, String attributeName, boolean reverse) {
    XMLNode top;
    XMLNode current;
    LinkedList sTop;

    sTop= new LinkedList();
    current= tree;
    top= current;
    while(current!=null) {
      // The sort runs before getChild() is read for the descent, so the walk then follows the new
      // child order and sorts each level once.
      if(current.getChild()!=null)
        current.sortChildrenByAttribute(attributeName,reverse);

      if(current.getNext()!=top) {
        if(current.getChild()!=null) {
          sTop.addFirst(current.getNext());
          sTop.addFirst(top);
          current= current.getChild();
          top= current;
        } else {
          current= current.getNext();
          continue;
        }
      } else {
        if(current.getChild()!=null) {
          current= current.getChild();
          top= current;
        } else {
          if(sTop.size()> 0) {
            top= (XMLNode)sTop.removeFirst();
            current= (XMLNode)sTop.removeFirst();
          } else {
            break;
          }
        }
      }
    }
  }

  public void sortChildrenByNameAndAttribute(String attributeName) {
    sortChildrenByNameAndAttribute(root, attributeName, false);
  }

  public void sortChildrenByNameAndAttribute(String attributeName, boolean reverse) {
    sortChildrenByNameAndAttribute(root, attributeName, reverse);
  }

  public static void sortChildrenByNameAndAttribute(XMLNode tree, String attributeName) {
    sortChildrenByNameAndAttribute(tree, attributeName, false);
  }

  /**
   * Same walk as sortChildrenByAttribute, but each node's children are ordered by
   * XMLNode.sortChildrenByNameAndAttribute.
   */
  public static void sortChildrenByNameAndAttribute(XMLNode tree, String attributeName, boolean reverse) {
    XMLNode top;
    XMLNode current;
    LinkedList sTop;

    sTop= new LinkedList();
    current= tree;
    top= current;
    while(current!=null) {
      if(current.getChild()!=null)
        current.sortChildrenByNameAndAttribute(attributeName,reverse);

      if(current.getNext()!=top) {
        if(current.getChild()!=null) {
          sTop.addFirst(current.getNext());
          sTop.addFirst(top);
          current= current.getChild();
          top= current;
        } else {
          current= current.getNext();
          continue;
        }
      } else {
        if(current.getChild()!=null) {
          current= current.getChild();
          top= current;
        } else {
          if(sTop.size()> 0) {
            top= (XMLNode)sTop.removeFirst();
            current= (XMLNode)sTop.removeFirst();
          } else {
            break;
          }
        }
      }
    }
  }

  /**
   * Lists every node from root in pre-order, the same order toString prints them. The Vector is
   * empty when root is null.
   */
  public Vector toVector() {
    XMLNode top;
    XMLNode current;
    LinkedList sTop;
    Vector result;

    current= root;
    top= current;
    sTop= new LinkedList();
    result= new Vector();

    while(current!=null) {
      result.add(current);

      if(current.getNext()!=top) {
        if(current.getChild()!=null) {
          sTop.addFirst(current.getNext());
          sTop.addFirst(top);
          current= current.getChild();
          top= current;
        } else {
          current= current.getNext();
          continue;
        }
      } else {
        if(current.getChild()!=null) {
          current= current.getChild();
          top= current;
        } else {
          if(sTop.size()> 0) {
            top= (XMLNode)sTop.removeFirst();
            current= (XMLNode)sTop.removeFirst();
          } else {
            break;
          }
        }
      }
    }

    return result;
  }
}
