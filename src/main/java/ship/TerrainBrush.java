/*
 * Writes integer levels straight into GameConfig's shared sector grid, bounding x by
 * grid[0].length and y by grid.length. paintGradientCircle fills a ring around a centre with a
 * linear ramp between two values. paintBorderedArea collects the disc within a radius and splits
 * it into four widening axis arms and four corner bridges. For each part it estimates the level
 * just outside, or uses the map default at an edge, and hands the part to paintPoints, which
 * blends from the centre value toward that outside value by distance.
 */
package ship;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import tk.renvivex.spaceteamserver.GameConfig;

public class TerrainBrush
{
	public static void paintLegacy(int x, int y, int r1, int r, int g, int b, Direction2 d)
	{

	}

	/**
	 * Paints a ring from radius r1 to r2 around column i, row j. Cells at truncated distance r1
	 * get v1, those at r2 get v2, and those between get a linear blend. The centre is set to v1
	 * first, and other cells inside r1 are left alone.
	 */
	public static void paintGradientCircle(int i, int j, int r1, int r2, int v1, int v2)
	{
		// check within bounds
		if(!(i<0||j<0||i>=GameConfig.grid[0].length||j>=GameConfig.grid.length))
		{
			GameConfig.setSectorLevel(i,j,v1);
			// The scan window starts one cell beyond the radius and is 2*r2+2 wide, so i=10 and
			// r2=3 span columns 6 to 13. Near the left or top edge the start clamps to 0 and the
			// window shifts rather than shrinking.
			int mx=Math.max(0,i-r2-1);
			int my=Math.max(0,j-r2-1);
			int ex=Math.min(GameConfig.grid[0].length,mx+r2*2+2);
			int ey=Math.min(GameConfig.grid.length,my+r2*2+2);

			double dr=r2-r1;
			double dv=v2-v1;
			// ix walks rows and iy walks columns, which is why setSectorLevel below receives (iy,
			// ix).
			for(int ix=my;ix<ey;ix++)
			{
				for(int iy=mx;iy<ex;iy++)
				{
					// The distance is truncated, so a cell at sqrt(41), about 6.4, counts as 6,
					// and the ring reaches cells up to just under r2+1.
					int it=(int)Math.sqrt((ix-j)*(ix-j)+(iy-i)*(iy-i));
					if(it<=r2&&it>=r1)
					{
						// outer ring, or a radius larger than the whole map, takes the outer value
						if(it==r2||(r2>GameConfig.getMapWidth()&&r2>GameConfig.getMapHeight()))
						{
							GameConfig.setSectorLevel(iy,ix,v2);
						}
						else
						{
							// When r1 equals r2, every ring cell has it == r2 and takes the branch
							// above, so dr is never zero here.
							if(it!=r1)
							{
								double fit=(double)it;
								// This is a linear blend truncated to int: r1=2, r2=6, v1=10,
								// v2=30 and it=4 give 10 + 20 * (2 / 4) = 20.
								GameConfig.setSectorLevel(iy,ix,(int)(v1+dv*((fit-r1)/dr)));
							}
							else
							{
								GameConfig.setSectorLevel(iy,ix,v1);
							}
						}

					}
				}
			}
		}
		else
		{
			Logger.getGlobal().info("Error adding STS");
		}
	}
	/**
	 * Paints the disc of radius r1 around (x, y) with centre value b, fading toward the level
	 * found just outside each part of the disc. It works in three passes: collect the disc, split
	 * it into arms and bridges while sampling outside levels, then paint each part. Arms cover
	 * offsets 1 to r1-1 only, so an r1 of 1 or less leaves them empty.
	 */
	public static void paintBorderedArea(int x, int y, int r1,  int b)
	{
		// check within bounds
		if(!(x<0||y<0||x>=GameConfig.grid[0].length||y>=GameConfig.grid.length))
		{
			GameConfig.setSectorLevel(x,y,b);
			// Uses the same window arithmetic as paintGradientCircle: it starts one cell beyond
			// the radius, is 2*r1+2 wide and is clamped to the grid.
			int mx=Math.max(0,x-r1-1);
			int my=Math.max(0,y-r1-1);
			int ex=Math.min(GameConfig.grid[0].length,mx+ r1 *2+2);
			int ey=Math.min(GameConfig.grid.length,my+ r1 *2+2);
			HashSet<Point> filled_points=new HashSet<>();
			for(int iy=my;iy<ey;iy++)
			{

				for(int ix=mx;ix<ex;ix++)
				{
					// When the radius reaches either map dimension, every cell of the clipped
					// window is taken without a distance test.
					if(r1 >=GameConfig.getMapHeight()||r1 >=GameConfig.getMapWidth())
					{
						filled_points.add(new Point(ix,iy));
					}
					else
					{
						// Otherwise a cell belongs when its exact Euclidean distance is at most
						// r1; for example, an offset of (3,4) with r1=5 is included.
						if(!(Math.sqrt((ix-x)*(ix-x)+(iy-y)*(iy-y))> r1 ))
						{

							filled_points.add(new Point(ix,iy));

						}
					}


				}

			}
			// top
			List<Point> up_points=new ArrayList<>();
			// -1 marks an outside value not yet found, and the later checks treat any negative
			// value as unset.
			double other_up_value=-1;


			// row0_remain is the arm's half-width in the current row, and per2rowcounter counts
			// rows since it last grew.
			int row0_remain=0;
			int per2rowcounter=0;
			double added_values=0;
			int added_values_count=0;
			boolean last_row=false;
			// Walks upward one row per step. At step i the half-width is (i-1)/2 rounded down, so
			// steps 1 to 4 use 0, 0, 1, 1 and the arm forms a widening wedge.
			for(int i=1;i<r1;i++)
			{
				int py=y-i;
				// Leaving the grid before the last row ends the scan and fixes the outside value
				// to the map default instead of an average.
				if(py<0||py>=GameConfig.grid.length)
				{
					other_up_value=GameConfig.getDefaultValue();
					break;
				}
				else
				{
					Point p=new Point(x,py);
					// The centre column cell is recorded only if it lies in the disc, and last_row
					// is assigned only inside this branch; the side loops reuse that value.
					if(filled_points.contains(p))
					{
						up_points.add(p);
						// only the last row samples the tiles just outside the area
						last_row=i==r1-1&&py-1>=0&&py-1<GameConfig.grid.length;
						if(last_row)
						{
							added_values+=GameConfig.getSectorType(x,py-1);
							added_values_count++;
						}
					}

					// Handles cells left of the centre column and skips those outside the grid. In
					// the last row it samples the level just above each in-grid side cell, even
					// when the side cell itself is not in the disc.
					for(int i1 =1;i1<row0_remain+1;i1++)
					{
						Point p2=new Point(x-i1,py);
						if(p2.x>=0&&p2.x<GameConfig.grid[0].length)
						{
							if(filled_points.contains(p2))
							{
								up_points.add(p2);
							}
							if(last_row)
							{
								added_values+=GameConfig.getSectorType(p2.x,py-1);
								added_values_count++;
								// we dont find it in the main pixels
								if(i1==row0_remain-1&&(p2.x-1>=0&&p2.x-1<GameConfig.grid[0].length)
										&&!filled_points.contains(new Point(p2.x-1,py-1)))
								{
									// At offset row0_remain-1, it also samples the diagonal cell
									// one further out in the row above.
									added_values+=GameConfig.getSectorType(p2.x-1,py-1);
									added_values_count++;
								}
							}
						}

					}
					// Mirrors the loop above for cells right of the centre column.
					for(int i1 =1;i1<row0_remain+1;i1++)
					{
						Point p2=new Point(x+i1,py);
						if(p2.x>=0&&p2.x<GameConfig.grid[0].length)
						{
							if(filled_points.contains(p2))
							{
								up_points.add(p2);
							}
							if(last_row)
							{
								added_values+=GameConfig.getSectorType(p2.x,py-1);
								added_values_count++;
								// we dont find it in the main pixels
								if(i1==row0_remain-1&&(p2.x+1>=0&&p2.x+1<GameConfig.grid[0].length)
										&&!filled_points.contains(new Point(p2.x+1,py-1)))
								{
									added_values+=GameConfig.getSectorType(p2.x+1,py-1);
									added_values_count++;
								}
							}
						}
					}
					// the arm widens by one every two rows
					per2rowcounter++;
					if(per2rowcounter==2)
					{
						per2rowcounter=0;
						row0_remain++;
					}
				}

			}
			// With no map edge hit, the outside value is the mean of the sampled levels, or 0 when
			// none were sampled, since the divisor is at least 1.
			if(other_up_value<0)
			{
				other_up_value=added_values/Math.max(added_values_count,1);
			}
			// bot
			List<Point> down_points=new ArrayList<>();
			double other_down_value=-1;

			// The bottom, left and right arms repeat the top scan with this state reset, changing
			// only the direction of travel and of sampling.
			row0_remain=0;
			per2rowcounter=0;
			added_values=0;
			added_values_count=0;
			last_row=false;
			for(int i=1;i<r1;i++)
			{
				int py=y+i;
				if(py<0||py>=GameConfig.grid.length)
				{
					other_down_value=GameConfig.getDefaultValue();
					break;
				}
				else
				{
					Point p=new Point(x,py);
					if(filled_points.contains(p))
					{
						down_points.add(p);
						last_row=i==r1-1&&py+1>=0&&py+1<GameConfig.grid.length;
						if(last_row)
						{
							added_values+=GameConfig.getSectorType(x,py+1);
							added_values_count++;
						}
					}

					for(int i1 =1;i1<row0_remain+1;i1++)
					{
						Point p2=new Point(x-i1,py);
						if(p2.x>=0&&p2.x<GameConfig.grid[0].length)
						{
							if(filled_points.contains(p2))
							{
								down_points.add(p2);
							}
							if(last_row)
							{
								added_values+=GameConfig.getSectorType(p2.x,py+1);
								added_values_count++;
								// we dont find it in the main pixels
								if(i1==row0_remain-1&&(p2.x-1>=0&&p2.x-1<GameConfig.grid[0].length)
										&&!filled_points.contains(new Point(p2.x-1,py+1)))
								{
									added_values+=GameConfig.getSectorType(p2.x-1,py+1);
									added_values_count++;
								}
							}
						}

					}
					for(int i1 =1;i1<row0_remain+1;i1++)
					{
						Point p2=new Point(x+i1,py);
						if(p2.x>=0&&p2.x<GameConfig.grid[0].length)
						{
							if(filled_points.contains(p2))
							{
								down_points.add(p2);
							}
							if(last_row)
							{
								added_values+=GameConfig.getSectorType(p2.x,py+1);
								added_values_count++;
								// we dont find it in the main pixels
								if(i1==row0_remain-1&&(p2.x+1>=0&&p2.x+1<GameConfig.grid[0].length)
										&&!filled_points.contains(new Point(p2.x+1,py+1)))
								{
									added_values+=GameConfig.getSectorType(p2.x+1,py+1);
									added_values_count++;
								}
							}
						}
					}
					per2rowcounter++;
					if(per2rowcounter==2)
					{
						per2rowcounter=0;
						row0_remain++;
					}
				}

			}

			if(other_down_value<0)
			{
				other_down_value=added_values/Math.max(added_values_count,1);
			}

			// left
			List<Point> left_points=new ArrayList<>();
			double other_left_value=-1;

			row0_remain=0;
			per2rowcounter=0;
			added_values=0;
			added_values_count=0;
			last_row=false;
			// In the left arm each step moves one column left and the arm widens along y, so a
			// "row" here is a column and the outside samples sit at px-1.
			for(int i=1;i<r1;i++)
			{
				int px=x-i;
				if(px<0||px>=GameConfig.grid[0].length)
				{
					other_left_value=GameConfig.getDefaultValue();
					break;
				}
				else
				{
					Point p=new Point(px,y);
					if(filled_points.contains(p))
					{
						left_points.add(p);
						last_row=i==r1-1&&px-1>=0&&px-1<GameConfig.grid[0].length;
						if(last_row)
						{
							added_values+=GameConfig.getSectorType(px-1,y);
							added_values_count++;
						}
					}

					for(int i1 =1;i1<row0_remain+1;i1++)
					{
						Point p2=new Point(px,y-i1);
						if(p2.y>=0&&p2.y<GameConfig.grid.length)
						{
							if(filled_points.contains(p2))
							{
								left_points.add(p2);
							}
							if(last_row)
							{
								added_values+=GameConfig.getSectorType(px-1,p2.y);
								added_values_count++;
								// we dont find it in the main pixels
								if(i1==row0_remain-1&&(p2.y-1>=0&&p2.y-1<GameConfig.grid.length)
										&&!filled_points.contains(new Point(px-1,p2.y-1)))
								{
									added_values+=GameConfig.getSectorType(px-1,p2.y-1);
									added_values_count++;
								}
							}
						}

					}
					for(int i1 =1;i1<row0_remain+1;i1++)
					{
						Point p2=new Point(px,y+i1);
						if(p2.y>=0&&p2.y<GameConfig.grid.length)
						{
							if(filled_points.contains(p2))
							{
								left_points.add(p2);
							}
							if(last_row)
							{
								added_values+=GameConfig.getSectorType(px-1,p2.y);
								added_values_count++;
								// we dont find it in the main pixels
								if(i1==row0_remain-1&&(p2.y+1>=0&&p2.y+1<GameConfig.grid.length)
										&&!filled_points.contains(new Point(px-1,p2.y+1)))
								{
									added_values+=GameConfig.getSectorType(px-1,p2.y+1);
									added_values_count++;
								}
							}
						}
					}
					per2rowcounter++;
					if(per2rowcounter==2)
					{
						per2rowcounter=0;
						row0_remain++;
					}
				}

			}

			if(other_left_value<0)
			{
				other_left_value=added_values/Math.max(added_values_count,1);
			}

			// right
			List<Point> right_points=new ArrayList<>();
			double other_right_value=-1;
			row0_remain=0;
			per2rowcounter=0;
			added_values=0;
			added_values_count=0;
			last_row=false;
			for(int i=1;i<r1;i++)
			{
				int px=x+i;
				if(px<0||px>=GameConfig.grid[0].length)
				{
					other_right_value=GameConfig.getDefaultValue();
					break;
				}
				else
				{
					Point p=new Point(px,y);
					if(filled_points.contains(p))
					{
						right_points.add(p);
						last_row=i==r1-1&&px+1>=0&&px+1<GameConfig.grid[0].length;
						if(last_row)
						{
							added_values+=GameConfig.getSectorType(px+1,y);
							added_values_count++;
						}
					}

					for(int i1 =1;i1<row0_remain+1;i1++)
					{
						Point p2=new Point(px,y-i1);
						if(p2.y>=0&&p2.y<GameConfig.grid.length)
						{
							if(filled_points.contains(p2))
							{
								right_points.add(p2);
							}
							if(last_row)
							{
								added_values+=GameConfig.getSectorType(px+1,p2.y);
								added_values_count++;
								// we dont find it in the main pixels
								if(i1==row0_remain-1&&(p2.y-1>=0&&p2.y-1<GameConfig.grid.length)
										&&!filled_points.contains(new Point(px+1,p2.y-1)))
								{
									added_values+=GameConfig.getSectorType(px+1,p2.y-1);
									added_values_count++;
								}
							}
						}

					}
					for(int i1 =1;i1<row0_remain+1;i1++)
					{
						Point p2=new Point(px,y+i1);
						if(p2.y>=0&&p2.y<GameConfig.grid.length)
						{
							if(filled_points.contains(p2))
							{
								right_points.add(p2);
							}
							if(last_row)
							{
								added_values+=GameConfig.getSectorType(px+1,p2.y);
								added_values_count++;
								// we dont find it in the main pixels
								if(i1==row0_remain-1&&(p2.y+1>=0&&p2.y+1<GameConfig.grid.length)
										&&!filled_points.contains(new Point(px+1,p2.y+1)))
								{
									added_values+=GameConfig.getSectorType(px+1,p2.y+1);
									added_values_count++;
								}
							}
						}
					}
					per2rowcounter++;
					if(per2rowcounter==2)
					{
						per2rowcounter=0;
						row0_remain++;
					}
				}

			}

			if(other_right_value<0)
			{
				other_right_value=added_values/Math.max(added_values_count,1);
			}


			// bridges
			List<Point> upleftbridge=new ArrayList<>();
			List<Point> uprightbridge=new ArrayList<>();
			List<Point> dowmleftbridge=new ArrayList<>();
			List<Point> downrightbridge=new ArrayList<>();

			double upleft_value=0;
			double upright_value=0;
			double downleft_value=0;
			double downright_value=0;
			int upleft_value_count=0;
			int upright_value_count=0;
			int downleft_value_count=0;
			int downright_value_count=0;
			double other_upleft_value=-1;
			double other_upright_value=-1;
			double other_downleft_value=-1;
			double other_downright_value=-1;
			// Each disc cell not claimed by an arm goes to a corner bridge. The centre (x, y) is
			// never in an arm, so it lands in the down-right bridge; for a positive r1 it is
			// repainted at distance 0, which gives b.
			for(Point p:filled_points)
			{
				if(!up_points.contains(p)&&!down_points.contains(p)&&!left_points.contains(p)&&!right_points.contains(p))
				{
				// Cells on the centre row count as down and cells on the centre column count as
				// right, because both tests are strict less-than.
				if(p.y<y)
				{
					if(p.x<x)
					{
						upleftbridge.add(p);
						// Sampling for a quadrant continues only while its value is negative, so
						// once an edge sets a non-negative default, the remaining cells add
						// nothing.
						if(other_upleft_value<0)
						{
							// Samples the left neighbour and the neighbour above when they lie
							// outside the disc. If the left neighbour is off the grid, the upper
							// one is not examined and the default is used.
							Point other=new Point(p.x-1,p.y);
							if(other.x>=0&&other.x<GameConfig.grid[0].length)
							{
								if(!filled_points.contains(other))
								{
									upleft_value+=GameConfig.getSectorType(other.x,p.y);
									upleft_value_count++;
								}
								other=new Point(p.x,p.y-1);
								if(other.y>=0&&other.y<GameConfig.grid.length)
								{
									if(!filled_points.contains(other))
									{
										upleft_value+=GameConfig.getSectorType(p.x,other.y);
										upleft_value_count++;
									}
								}
								else
								{
									other_upleft_value=GameConfig.getDefaultValue();
								}
							}
							else
							{
								other_upleft_value=GameConfig.getDefaultValue();
							}
						}
					}
					else
					{
						uprightbridge.add(p);
						if(other_upright_value<0)
						{
							Point other=new Point(p.x+1,p.y);
							if(other.x>=0&&other.x<GameConfig.grid[0].length)
							{
								if(!filled_points.contains(other))
								{
									upright_value+=GameConfig.getSectorType(other.x,p.y);
									upright_value_count++;
								}
								other=new Point(p.x,p.y-1);
								if(other.y>=0&&other.y<GameConfig.grid.length)
								{
									if(!filled_points.contains(other))
									{
										upright_value+=GameConfig.getSectorType(p.x,other.y);
										upright_value_count++;
									}
								}
								else
								{
									other_upright_value=GameConfig.getDefaultValue();
								}
							}
							else
							{
								other_upright_value=GameConfig.getDefaultValue();
							}
						}
					}
				}
				else
				{
					if(p.x<x)
					{
						dowmleftbridge.add(p);
						if(other_downleft_value<0)
						{
							Point other=new Point(p.x-1,p.y);
							if(other.x>=0&&other.x<GameConfig.grid[0].length)
							{
								if(!filled_points.contains(other))
								{
									downleft_value+=GameConfig.getSectorType(other.x,p.y);
									downleft_value_count++;
								}
								other=new Point(p.x,p.y+1);
								if(other.y>=0&&other.y<GameConfig.grid.length)
								{
									if(!filled_points.contains(other))
									{
										downleft_value+=GameConfig.getSectorType(p.x,other.y);
										downleft_value_count++;
									}
								}
								else
								{
									other_downleft_value=GameConfig.getDefaultValue();
								}
							}
							else
							{
								other_downleft_value=GameConfig.getDefaultValue();
							}
						}
					}
					else
					{
						downrightbridge.add(p);
						if(other_downright_value<0)
						{
							Point other=new Point(p.x+1,p.y);
							if(other.x>=0&&other.x<GameConfig.grid[0].length)
							{
								if(!filled_points.contains(other))
								{
									downright_value+=GameConfig.getSectorType(other.x,p.y);
									downright_value_count++;
								}
								other=new Point(p.x,p.y+1);
								if(other.y>=0&&other.y<GameConfig.grid.length)
								{
									if(!filled_points.contains(other))
									{
										downright_value+=GameConfig.getSectorType(p.x,other.y);
										downright_value_count++;
									}
								}
								else
								{
									other_downright_value=GameConfig.getDefaultValue();
								}

							}
							else
							{
								other_downright_value=GameConfig.getDefaultValue();
							}

						}
					}
				}
			}
			}
			// A quadrant with samples and no edge gets their mean; a quadrant with neither keeps
			// -1, and paintPoints blends toward -1.
			if(other_upleft_value<0&&upleft_value_count>0)
			{
				other_upleft_value=upleft_value/upleft_value_count;
			}
			if(other_upright_value<0&&upright_value_count>0)
			{
				other_upright_value=upright_value/upright_value_count;
			}
			if(other_downleft_value<0&&downleft_value_count>0)
			{
				other_downleft_value=downleft_value/downleft_value_count;
			}
			if(other_downright_value<0&&downright_value_count>0)
			{
				other_downright_value=downright_value/downright_value_count;
			}
			// use the points

			// arms
			paintPoints(up_points,b,other_up_value,x,y,r1 );
			paintPoints(down_points,b,other_down_value,x,y,r1 );
			paintPoints(left_points,b,other_left_value,x,y,r1 );
			paintPoints(right_points,b,other_right_value,x,y,r1 );
			// bridges
			paintPoints(upleftbridge,b,other_upleft_value,x,y,r1 );
			paintPoints(uprightbridge,b,other_upright_value,x,y,r1 );
			paintPoints(dowmleftbridge,b,other_downleft_value,x,y,r1 );
			paintPoints(downrightbridge,b,other_downright_value,x,y,r1 );
		}
		else
		{
			Logger.getGlobal().info("Error adding TS");
		}
	}

	/**
	 * Sets each point to b blended toward other by its distance from (x, y) as a fraction of r1,
	 * truncated to int: b=10, other=30, r1=5 and distance 2.5 give 10 + 20 * 0.5 = 20.
	 */
	private static void paintPoints(List<Point> points, double b, double other, int x, int y, int r1)
	{
		double dv=other-b;
		Point p;
		for(int i=0;i<points.size();i++)
		{
			p=points.get(i);
			double dist=Math.sqrt((p.x-x)*(p.x-x)+(p.y-y)*(p.y-y))/r1;
			// The clamp holds cells farther than r1, which occur when the whole window was taken,
			// at the other value instead of overshooting it.
			dist=Math.max(0,dist);
			dist=Math.min(1,dist);
			int z=(int)(b+dv*dist);
			GameConfig.setSectorLevel(p.x,p.y,z);
		}
	}


}
