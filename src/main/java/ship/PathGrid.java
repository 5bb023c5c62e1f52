package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid helper for the JumpPointSearch pathfinder, wrapping map access and storing node metadata.
 */
public class PathGrid {

	private PathNode[][] nodes;
	private OpenList openList;
	private Sector map;

	private int width;
	private int height;

	public PathGrid(Sector map) {
		this.map = map;
		width = map.tiles[0].length;
		height = map.tiles.length;
		resetNodes();
		openList = new OpenList();
	}

	public void resetNodes() {
		nodes = new PathNode[height][width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				nodes[y][x] = new PathNode(y, x);

				nodes[y][x].fCost = -1;
			}
		}
	}

	public PathGrid(int width, int height, PathNode[][] nodes) {
		this.width = width;
		this.height = height;
		this.nodes = nodes;
		openList = new OpenList();
	}

	public List<int[]> neighbors(PathNode node) {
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
		Tile tile = map.getTile(x, y);
		return tile != null && tile.isOpenFloor();
	}

	public ArrayList<Point> buildPath(PathNode node) {
		ArrayList<Point> list = new ArrayList<Point>();
		PathNode current = node;

		while (current.parent != null) {
			list.add(0, new Point(current.x, current.y));
			current = current.parent;
		}
		return list;
	}

	public void addToOpen(PathNode node) {
		float[] entry = new float[] { node.x, node.y, node.fCost };
		openList.insert(entry);
	}

	public int openCount() {
		return openList.size();
	}

	public PathNode pollOpen() {
		float[] entry = openList.poll();
		return nodeAt((int) entry[0], (int) entry[1]);
	}

	public int[] coordsOf(int x, int y) {
		return new int[] { x, y };
	}

	public PathNode nodeAt(int x, int y) {
		return nodes[x][y];
	}

	public float distance(float ax, float ay, int bx, int by) {
		return (float) Math.sqrt(Math.pow(Math.abs(ax - bx), 2) + Math.pow(Math.abs(ay - by), 2));
	}
}
