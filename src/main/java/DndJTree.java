/*
 * A Swing tree whose selected node can be dragged out of the tree. The constructor registers the
 * tree with its own DragSource as the gesture listener for copy drags. When a gesture is
 * recognized, the selected node's user object is handed to startDrag as the Transferable, with a
 * cursor picked from the drag action. Contexts built by the DragSource leave the cursor update
 * empty, so the cursor set at the start is kept for the whole drag.
 */
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class DndJTree extends JTree implements DragGestureListener, DragSourceListener {
    
	public DndJTree(DefaultMutableTreeNode top) {
		super(top);
		// dragSource is already set here, because field initializers run after super(top) returns
		// and before this line.
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, this);
	}
	
	private DragSource dragSource = new DragSource() {
		protected DragSourceContext createDragSourceContext(DragGestureEvent dgl,
				Cursor dragCursor,
				Image dragImage,
				Point imageOffset,
				Transferable t,
				DragSourceListener dsl) {
			return new DragSourceContext(dgl, dragCursor, dragImage, imageOffset, t, dsl) {
				protected void updateCurrentCursor(int dropOp, int targetAct, int status) {
				}
			};
		}
	};//dragSource
  
	public DefaultMutableTreeNode getSelectedNode(){
		Logger.writeln("drag...");

		TreePath tpath = this.getSelectionPath();
		if (tpath==null) {
			return null;
		}
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)tpath.getLastPathComponent();

		Logger.writeln(selectedNode.getUserObject().toString());

		return selectedNode;
		}//getSelectedNode
  
  public void dragGestureRecognized(DragGestureEvent dge) {
    DefaultMutableTreeNode selectedNode = getSelectedNode();
    if (selectedNode != null) {
      // The cast needs each node's user object to implement Transferable, or the drag fails with a
      // ClassCastException.
      Transferable transferable = (Transferable)selectedNode.getUserObject();
      Cursor cursor = selectCursor(dge.getDragAction());
      dragSource.startDrag(dge, cursor, transferable, this);
    }
  }//dragGestureRecognized
  
  private Cursor selectCursor(int dragAction) {
    return ((dragAction==DnDConstants.ACTION_MOVE) ? 
      DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop);
  }//selectCursor
  
  public void dragEnter(DragSourceDragEvent dsde) {}
  public void dragDropEnd(DragSourceDropEvent dsde) {}
  public void dragOver(DragSourceDragEvent dsde) {}
  public void dragExit(DragSourceEvent dse) {}
  public void dropActionChanged(DragSourceDragEvent dsde) {}
}//DndJTree
