/*
 * Holds one PathNode2 for each map cell and an open list that stores each pushed node as an {x, y,
 * fCost} float triple. Callers push nodes, pop them back, expand them with neighbors() and
 * isWalkable(), and rebuild the route from the parent links with pathTo(). resetNodes() replaces
 * every node, which discards all earlier costs and parents.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid helper for the jump-point-search Pathfinder, wrapping map access and storing node metadata.
 */
public class GridGraph {

	private PathNode2[][] nodes;
	private PriorityFloatQueue openList;
	private Sector3 map;

	private int width;
	private int height;

	/**
	 * Width is read from the first row, so the map needs at least one row of tiles.
	 */
	public GridGraph(Sector3 map) {
		this.map = map;
		width = map.tiles[0].length;
		height = map.tiles.length;
		resetNodes();
		openList = new PriorityFloatQueue();
	}

	public void resetNodes() {
		nodes = new PathNode2[height][width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				nodes[y][x] = new PathNode2(y, x);

				nodes[y][x].fCost = -1;
			}
		}
	}

	public GridGraph(int width, int height, PathNode2[][] nodes) {
		this.width = width;
		this.height = height;
		this.nodes = nodes;
		openList = new PriorityFloatQueue();
	}

	/**
	 * Orthogonal neighbours are added first. A diagonal is added only if one of its two orthogonal
	 * neighbours is walkable, e.g. (x-1,y-1) needs (x,y-1) or (x-1,y).
	 */
	public List<int[]> neighbors(PathNode2 node) {
		List<int[]> list = new ArrayList<int[]>();
		int x = node.x;
		int y = node.y;
		boolean up = false, down = false, left = false, right = false;

		if (isWalkable(x, y - 1)) { list.add(coordsOf(x, y - 1)); up = true; left = true; }
		if (isWalkable(x + 1, y)) { list.add(coordsOf(x + 1, y)); right = true; up = true; }
		if (isWalkable(x, y + 1)) { list.add(coordsOf(x, y + 1)); down = true; right = true; }
		if (isWalkable(x - 1, y)) { list.add(coordsOf(x - 1, y)); left = true; down = true; }
		if (left && isWalkable(x - 1, y - 1)) { list.add(coordsOf(x - 1, y - 1)); }
		if (up && isWalkable(x + 1, y - 1)) { list.add(coordsOf(x + 1, y - 1)); }
		if (right && isWalkable(x + 1, y + 1)) { list.add(coordsOf(x + 1, y + 1)); }
		if (down && isWalkable(x - 1, y + 1)) { list.add(coordsOf(x - 1, y + 1)); }
		return list;
	}

	public boolean isWalkable(int x, int y) {
		Cell tile = map.getTile(x, y);
		return tile != null && tile.isSpace();
	}

	/**
	 * Walks the parents back from node and inserts each one at the front, so the list runs in
	 * travel order and leaves out the root, which has no parent.
	 */
	public ArrayList<Point> pathTo(PathNode2 node) {
		ArrayList<Point> list = new ArrayList<Point>();
		PathNode2 current = node;

		while (current.parent != null) {
			list.add(0, new Point(current.x, current.y));
			current = current.parent;
		}
		return list;
	}

	public void push(PathNode2 node) {
		float[] entry = new float[] { node.x, node.y, node.fCost };
		openList.insert(entry);
	}

	public int size() {
		return openList.size();
	}

	public PathNode2 pop() {
		float[] entry = openList.poll();
		return nodeAt((int) entry[0], (int) entry[1]);
	}

	public int[] coordsOf(int x, int y) {
		return new int[] { x, y };
	}

	public PathNode2 nodeAt(int x, int y) {
		return nodes[x][y];
	}

	/**
	 * Straight-line distance, e.g. from (0,0) to (3,4) it gives 5.
	 */
	public float distance(float ax, float ay, int bx, int by) {
		return (float) Math.sqrt(Math.pow(Math.abs(ax - bx), 2) + Math.pow(Math.abs(ay - by), 2));
	}
}
