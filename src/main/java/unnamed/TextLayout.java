/*
 * Lays out and renders text stored as a signed byte stream onto an offscreen MIDP Image. The
 * constructor picks the font and line height, and loadGlyphs must run next: it builds the glyph
 * images and width tables that wrapText and drawText both index. Codes from -10 up select glyph
 * images, -32, -31, -13 and -15 are control codes, and other values below -10 are characters
 * stored negated. wrapText only measures, recording in lineBreaks where each page of maxLines
 * lines begins. drawText applies the same line rules while painting, grows canvasImage through
 * newLine and drawImageTag, and finally has cropCanvas trim it to the used height.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class  TextLayout
{
	// Konfigurace
	public int          backgroundColor  = 0xFFFFFF;
	public short        canvasWidth;                          // Šířka plátna
	public short        canvasHeight;                         // Výška plátna
	/**
	 * Usable line width in pixels: wrapText sets it to canvasWidth - 1 - 2*marginX, and drawText
	 * gets the same value after it has lowered canvasWidth by one.
	 */
	public short        textWidth;
	/**
	 * Top of the line being drawn, in coordinates after the margin translation. newLine adds
	 * lineHeight, drawImageTag adds a picture's height, and cropCanvas uses it to set the final
	 * height.
	 */
	public short        cursorY;
	public byte         lineHeight;                           // Výška řádku
	public byte         marginX;
	public byte         marginY;
	public byte         spaceWidth  = 3;                      // Šířka mezery
	/**
	 * Floor for lineHeight; the constructor raises it to the font height when the font is taller.
	 */
	public byte         minLineHeight;
	/**
	 * Vertical shift for drawn strings, set in the constructor from the line height and the font
	 * baseline.
	 */
	public byte         baselineOffset;
	public byte         textYOffset;
	/**
	 * When true, each item's width is subtracted from the remaining width before it is drawn
	 * there, so the first item of a line sits at the right edge and later ones move left. When
	 * false, items are drawn at textWidth minus the remaining width and run rightward.
	 */
	public boolean      leftAligned = true;
	public Font         font;
	public Image        canvasImage;                          // Plátno
	public Graphics     graphics;
	/**
	 * Extra downward shift of the glyph being drawn, chosen per glyph in drawText.
	 */
	public byte         lineOffset;
	/**
	 * Scratch buffer holding one run of text characters; wrapText and drawText empty it after each
	 * run.
	 */
	public StringBuffer lineBuffer;
	/**
	 * 94 images built by loadGlyphs. Glyph code c maps to index c + 10, or c - 35 when c is above
	 * 82, and index 93 is drawn as well for every code above 82.
	 */
	public Image  []    glyphImages;
	/**
	 * Font pixel widths of characters 32 to 126, indexed by character minus 32.
	 */
	public byte  []     charWidths;
	/**
	 * Short positions filled by wrapText: the start position, the position where each later page
	 * begins, and the end position.
	 */
	public Vector       lineBreaks;
	/**
	 * Holds each glyph's stored byte length while loadGlyphs reads, then that glyph image's pixel
	 * width.
	 */
	public byte         imageWidths [];
	/**
	 * Lines per page in wrapText; a page break is recorded each time the running line count passes
	 * this value.
	 */
	public short        maxLines = 1;
    
	/**
	 * Picks the plain proportional system font whose height is closest to 15 pixels among the
	 * sizes small, medium and large. On a tie the earlier entry wins because the comparison is
	 * strict. bestDifference starts at 127, so the first size is always taken at first.
	 */
	public TextLayout ()
		{
			int fonts [] = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
			byte bestDifference = 127;
			byte bestIndex = 0; 
			
			lineBreaks  = new Vector ();
			marginY     = 0;
			marginX     = 0;
			minLineHeight = 16;
			
			for (byte fontIndex = 0; fontIndex < fonts.length; fontIndex++)
				{
					byte height =    (byte) Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fonts [fontIndex]).getHeight ();
					
					if(bestDifference > Math.abs (height - 15))
						{
							bestDifference = (byte) Math.abs(height - 15);
							bestIndex = fontIndex;
						}
				}
				
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fonts[bestIndex]);
			lineBuffer = new StringBuffer (20);
				
			// Both fields become the larger of the font height and 16, so a 13-pixel font still
			// gives 16-pixel lines.
			lineHeight = minLineHeight = (byte) Math.max (font.getHeight (), minLineHeight);
				
			// With a 16-pixel line and the baseline at 12, for example, strings are drawn 2 pixels
			// down (16 - 2 - 12).
			baselineOffset  =  (byte)  (minLineHeight -2 -font.getBaselinePosition ());
			textYOffset     =  0;
		}

	/**
	 * Builds the 94 glyph images and the character width table that wrapText and drawText need, so
	 * it must run before either of them. It returns a rough average width: the sum of all glyph
	 * and character widths divided by 178. If any resource step throws, it returns 10 and leaves
	 * charWidths unset.
	 */
	public final  int loadGlyphs ()
		{
			InputStream inputStream1;
			InputStream inputStream2;
			
			glyphImages = new Image [94];
			imageWidths = new byte [94];

		
			// Fixed prefix copied in front of each glyph's bytes in glyphData.
			byte headerBytes []  =  {
					      (byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A,
					      (byte) 0x0A, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x0D, (byte) 0x49, (byte) 0x48,
					      (byte) 0x44, (byte) 0x52, (byte) 0x00, (byte) 0x00, (byte) 0x00
					  };
					  
			// Fixed suffix copied right after each glyph's bytes.
			byte footerBytes []  =  {
					      (byte)  0x0,  (byte) 0x0,  (byte) 0x0,  (byte) 0x0,  (byte) 0x49,   (byte) 0x45,  (byte) 0x4E,
					      (byte) 0x44,  (byte) 0xAE, (byte) 0x42, (byte) 0x60, (byte) 0x82
					   };
					   
			// Scratch for one glyph: 19 prefix bytes, the glyph's own bytes, then 12 suffix bytes.
			// A stored length above 169 would not fit in 200.
			byte glyphData[] = new byte[200];

			int avgWidth = 0;
			
			try{
			
				inputStream1  =  getClass ().getResourceAsStream ("/a1");
				
				// Positions the stream at the first glyph record; the records are then read back
				// to back in index order.
				inputStream1.skip (7160);
								  
				inputStream2  =  getClass ().getResourceAsStream ("/k");
				// Fills all 94 entries with each glyph's byte length, so /k must hold at least 94
				// bytes.
				new DataInputStream (inputStream2).readFully (imageWidths);
				inputStream2.close ();
				
				for (byte  i = 0; i < 94; i++)
					{
					    // Lengths are stored unsigned: a stored byte of -100 means 156 bytes,
					    // which are placed at offset 19.
					    new DataInputStream (inputStream1).readFully (glyphData, 19,  (imageWidths [i] >= 0  ?  imageWidths [i]  :  imageWidths [i] + 256));
              
					    System.arraycopy (headerBytes,  0, glyphData,  0,  19);
					    System.arraycopy (footerBytes,  0,  glyphData,  19 + (imageWidths [i] >= 0  ?  imageWidths [i] : imageWidths [i] + 256),  12);
   
					    // Decodes prefix, data and suffix, length + 31 bytes in all, then replaces
					    // the length entry with the image's real width.
					    glyphImages [i]  =  Image.createImage (glyphData,  0,  (imageWidths [i] >= 0  ?  imageWidths [i] : imageWidths [i] + 256) + 31);
					    imageWidths [i]  =  (byte) glyphImages [i].getWidth ();
					    avgWidth        +=  imageWidths [i];
					}
				inputStream1.close ();
					
			}
			
			catch (Exception e)
				{
				    return 10;
				}
				   
			charWidths = new byte[95];
    
			// Measures the printable characters 32 to 126 in the chosen font; these widths drive
			// the text runs in wrapText and drawText.
			for (byte i = 32; i < 127; i++)
			{
			    charWidths [i-32] = (byte) font.charWidth((char) i);
			    avgWidth +=  charWidths [i-32];
			}
      
			// Integer division, so a total of 1780 gives 10.
			avgWidth = avgWidth / 178;
  
			return avgWidth;
		}

	/**
	 * Measures the text from currentPos over maxPos bytes without drawing; here maxPos is a count,
	 * turned into an end index below. It records page starts in lineBreaks and returns the number
	 * of entries, which is at least 2. A null array returns 0 and leaves lineBreaks unchanged.
	 * Needs loadGlyphs to have run and canvasWidth to be set.
	 */
	public final  short wrapText (byte[] linesChars, short  currentPos, short maxPos)
		{
      
			boolean isUpperGlyph = false;
			short   currentWidth;
			short   prevWidth;
			short   nextWordWidth;
			// Lines used on the current page; when it passes maxLines a break is recorded and it
			// restarts at 1.
			byte    nLinesN = 1;
      
			if  (linesChars  == null)
			    return 0;
            
			textWidth = (short)  (canvasWidth - 1 -2*marginX);
      
			currentWidth = textWidth;
      
			glyphImages [93].getWidth ();
      
			lineBreaks.removeAllElements ();
			lineBreaks.addElement (new Short (currentPos));                 // pridání zalomeni na zacatek stranky
      
			// Starting at 100 with a count of 50, for example, the scan stops before 150.
			maxPos = (short) (currentPos+ maxPos);
      
			while (currentPos < maxPos)
				{
					short currentChar = (short) linesChars[currentPos];
							
					// Codes from -10 up are glyph images; lower values are control codes or
					// negated characters.
					if (currentChar >= -10)
					    {
		    				isUpperGlyph  =  currentChar > 82;
							
		    				// Code 90 reads imageWidths[55], and code 5 reads imageWidths[15].
		    				prevWidth  =  (isUpperGlyph  ?  (short) imageWidths [currentChar - 35] : (short) imageWidths [currentChar + 10]);
            
		    				// Codes -10 to -2 take no width and never start a new line.
		    				if (currentWidth -  prevWidth < 0  &&  currentChar > -2)  // pokud se to nevejde na radek
		    					{
		    						currentWidth = textWidth;   // zalomi ho
		    						nLinesN++;        // o jeden radek navic
	                        
		    						if (nLinesN > maxLines)
		    							{
		    								nLinesN = 1;
		    								lineBreaks.addElement (new Short (currentPos));
		    							}
		    					}
					 
		    				if  (currentChar > -2)
		    					currentWidth = (short) (currentWidth -  prevWidth);
					      
					    }
					else
					    switch  (currentChar)
					      {
									// A space costs spaceWidth. After it, the next glyph word (a
									// run of codes from -10 up) is measured so that a word which
									// does not fit starts the next line, unless it is wider than a
									// whole line.
									case 	-32:  //escape character 'space'
	                        
										currentWidth = (short) (currentWidth -  spaceWidth);             
	                        
										if  (currentWidth < 0)                       // pokud se to nevejde na radek
											{ 
												currentWidth = textWidth;
		    									nLinesN++;
		    									if (nLinesN > maxLines)
		    										{
		    											nLinesN = 1;
		    											lineBreaks.addElement (new Short (currentPos));
		    										}
											}
	                        
										// Stops when the space is the last byte or the next byte
										// is not a glyph code, so only glyph words are looked
										// ahead.
										if  ((short) (currentPos+ 1) >= maxPos ||  (short) linesChars[currentPos +  1]  < -10)
				      						break;
                        
										prevWidth =  0;
	   
										for  (nextWordWidth = (short) (currentPos+1); (nextWordWidth < maxPos  &&  (short) linesChars [nextWordWidth] >=  -10);  nextWordWidth++)
				      						if  ((short) linesChars [nextWordWidth] >= -1 )    
                        						prevWidth += (short) linesChars [nextWordWidth] >= 83  ?  (short) imageWidths[- 35 +  (short) linesChars [nextWordWidth]]  :  (short) imageWidths  [ 10 +  (short) linesChars [nextWordWidth]];
	                                         
										// The break goes after the space, at currentPos + 1, so
										// the next page begins with the word.
										if  (currentWidth - prevWidth < 0  &&  prevWidth < textWidth)
											{ 																			 // pokud se to nevejde na radek
										 		currentWidth = textWidth;
										 		nLinesN++;
		    			 						if (nLinesN > maxLines)
		    			 							{
										 				nLinesN = 1;
										 				lineBreaks.addElement (new Short ((short)  (currentPos+1)));
		    			 							}
		    								}
	                        
	                        		break;
					 
									// Same look-ahead as a space but with no width taken, so this
									// code marks a place where a glyph word may move to the next
									// line.
									case 	-31:
	                        		
										if  ((short) (currentPos+ 1) >= maxPos ||  (short) linesChars[currentPos + 1] < -10)
				      						break;
                        
										prevWidth =  0;
	   
										for  (nextWordWidth = (short) (currentPos+1); (nextWordWidth < maxPos  &&  (short) linesChars [nextWordWidth] >=  -10);  nextWordWidth++)
				      						if  ((short) linesChars [nextWordWidth] >= -1 )
				      							prevWidth += (short) linesChars [nextWordWidth] >= 83  ?  (short) imageWidths[- 35 +  (short) linesChars [nextWordWidth]]  :  (short) imageWidths  [ 10 +  (short) linesChars [nextWordWidth]];
	                                         
										if  (currentWidth - prevWidth < 0  &&  prevWidth < textWidth)
											{ 																	// pokud se to nevejde na radek
										 		currentWidth = textWidth;
										 		nLinesN++;
		    			 						if (nLinesN > maxLines)
		    			 							{
										 				nLinesN = 1;
										 				lineBreaks.addElement (new Short ((short)  (currentPos+1)));
		    			 							}
		    								}
	                        
	                        		break;
					 
									case 	-13: // emulates \n
					       				currentWidth = textWidth;
									   
	        							nLinesN++;
	        							if (nLinesN > maxLines)
	        								{	
	        									nLinesN = 1;
	        									// The page break is recorded after the newline code,
	        									// so the next page starts on the byte that follows
	        									// it.
	        									lineBreaks.addElement (new Short ((short)  (currentPos+1)));
	        								}
	                        
	                        		break;
					 
									case 	-15:  	// image tag
	                        
					       				// The byte after -15 is the image id and is consumed here,
					       				// so it is never read as a glyph. Only drawText draws the image.
					       				currentPos++;
	                        
	                        		break;
					 
									// Gathers a run of text characters, spaces included, until a
									// glyph, an image tag, -13, -31 or the end. tempWidth keeps the buffer
									// length just after the last space that still fitted, and
									// letterWidth the width up to there.
									default:  			//text
	                        			
										// A text character is stored negated, so -65 stands for
										// char 65.
										lineBuffer.append ((char) (linesChars [currentPos] * -1));
							       
										short tempWidth,  letterWidth, occupiedText ;
	
										tempWidth = 0;
										// The charWidths index is the character minus 32, so char
										// 65 reads charWidths[33].
										nextWordWidth = letterWidth = (short)  charWidths [(linesChars [currentPos] * -1 - 32)];
	  
										while ((short) (currentPos+ 1) < maxPos  &&  (short) linesChars [currentPos + 1] < -10  &&   (short) linesChars [currentPos + 1] != -13  &&   (short) linesChars [currentPos + 1] != -31  &&   (short) linesChars [currentPos + 1] != -15)
											{
												nextWordWidth = (short) (nextWordWidth + charWidths [(linesChars[currentPos+1] * -1 - 32)]);
	                                    
												lineBuffer.append ((char) (linesChars [currentPos + 1] * -1));
	           
												// While the run still fits, only a space moves the
												// saved wrap point.
												if  (currentWidth - nextWordWidth > 0)  
													{
				          								if (linesChars [currentPos + 1] == -32)
					    									{
				            									tempWidth = (short) lineBuffer.length ();
				            									letterWidth = nextWordWidth;
					    									}
													}    
												else  
													if   (tempWidth != 0)  	  			// pokud se to nevejde
				          								{ 
				          									lineBuffer.delete (0, tempWidth);
				          									tempWidth = 0;
				          									nextWordWidth -= letterWidth;
				          									letterWidth  =  0;
				          									currentWidth  =   textWidth;
				        										
				          									nLinesN++;
				          				
				        									if (nLinesN > maxLines) 
				        										{
				          											nLinesN = 1;
				          											// The page begins at the first buffered character.
				          											// With currentPos 40 and 3 characters left, it
				          											// starts at 39, the first of positions 39 to 41.
				          											lineBreaks.addElement (new Short ((short) (currentPos + 2 - lineBuffer.length ())));
				          										}
				          							}
				      							else 
				      								if  (currentWidth < textWidth)
				          								{
				        									currentWidth = textWidth;
				        									nLinesN++;
				        
				        									if (nLinesN > maxLines)
				        										{
				        											nLinesN = 1;
				        											lineBreaks.addElement (new Short (currentPos));
				        										}
				          								}
				      								else  // specialni pripad = jedno slovo je tak dlouhe, ze se nevejde na ani na jeden radek. potom by se nikdy nezalomilo
				        								{
				          									// Keeps only the newest character in the buffer and
				          									// restarts the width from it; the earlier characters
				          									// stay on the line being closed.
				          									String tempBuffer  =  lineBuffer.toString ();
				          									lineBuffer.delete (0, tempBuffer.length ()-1);
				          		
				          									tempWidth    =    0;
				          									letterWidth  =    0;
  
				          									nextWordWidth =    (short) charWidths [(linesChars[currentPos+1] * -1 - 32)];
				          									currentWidth =   textWidth;
				          									nLinesN++;
			
				        									if (nLinesN > maxLines)
				        										{
				          											nLinesN = 1;
				          											lineBreaks.addElement (new Short ((short)  (currentPos+1)));
				          										}
				        								}
	                                     
												currentPos++;
											}
					         	
										String tempBuffer = lineBuffer.toString ();
										lineBuffer.delete (0, lineBuffer.length());
						  
										// The leftover run is measured with the font as one
										// string, which can differ from the sum of charWidths.
										occupiedText =  (short) font.stringWidth (tempBuffer);
	
										// If the rest of the run does not fit in the space left,
										// it starts a new line and its whole width is charged
										// there.
										if  (currentWidth -  occupiedText < 0)
											{ 
			    		     					currentWidth = textWidth;
			    		     					nLinesN++;
			    		 			
			    		     					if (nLinesN > maxLines)
			    		     						{
			     		     							nLinesN = 1;
			     		     							lineBreaks.addElement (new Short (currentPos));
			     		     						}
												}
	  
										currentWidth = (short) (currentWidth - occupiedText);
	                        
                        		break;
					      }

					// Every branch leaves currentPos on the last byte it used, so this step moves
					// on to the next item.
					currentPos++;
				}
      
			// Consecutive entries bound each page, and the count returned includes both ends.
			lineBreaks.addElement (new Short (maxPos));     // pridani zalomeni na konec stranky
      
			return (short) lineBreaks.size ();
		}

	/**
	 * Paints bytes from currentPos up to the absolute end maxPos (unlike wrapText, not a count)
	 * into a fresh canvasImage, following wrapText's line rules while drawing. Glyphs and spaces
	 * in [textSelectionStart, textSelectionStart + textSelectionLength) get a yellow background,
	 * and each later copy of that byte sequence is highlighted too. Returns canvasHeight - 1, or
	 * the bottom of the line of the last selected byte. A null array returns 0 after the canvas
	 * has already been allocated.
	 */
	public final  int  drawText (byte[] linesChars, short currentPos, short maxPos, short textSelectionStart, short textSelectionLength)
		{
			boolean  nInversion, psrchFound;
	  		short i, j, lastWordWidth;
	  		short textStartPos, textSelectionPsrchLen, nStartSelectionMark, nActualTextWidth;  // nActualTextWidth = volna sirka na aktualnim radku (v bodech)
	  		short nNextWordLetterCount;  // nNextWordLetterCount = sirka textu po posledni mezeru (v pixelech)
	  		byte nextCharWidth;
	  		
	  		cursorY = (short) marginY;
	  		
	  		int result;

	  		canvasImage = null;
	  		canvasImage  =  Image.createImage (canvasWidth, canvasHeight);
	  		graphics = canvasImage.getGraphics ();
  			
	  		if  (linesChars  ==  null)
	  			return 0;

	  		graphics.setFont ( font );
	  		
	  		graphics.setColor (backgroundColor);
	  		graphics.fillRect (0,  0,  canvasWidth,  canvasHeight);
 	
	  		graphics.translate (marginX, marginY);
  		
	  		// Width and height are lowered by one for the drawing pass and raised again before
	  		// cropCanvas; newLine and drawImageTag add 1 back when they allocate.
	  		canvasWidth  --;
	  		canvasHeight  --;
	  		// Default return value when nothing is selected.
	  		result = canvasHeight;
  				
	  		textWidth = (short)  (canvasWidth -2*marginX);
  
	  		graphics.setColor  (0);
	  		lineBuffer.delete (0, lineBuffer.length());
  
	  		nActualTextWidth = textWidth;

	  		// Initial value only; each glyph then sets its own width.
	  		nextCharWidth = (byte) glyphImages [93].getWidth ();
  
	  		// Keeps the original selection start as the pattern to match, because
	  		// textSelectionStart moves to each later match.
	  		nStartSelectionMark  =  textSelectionStart;
	  		textSelectionPsrchLen  =  (short) textSelectionLength;
  
	  		while (currentPos < maxPos)
	  		{
		  		nInversion  =  false;

		  		if (currentPos >= textSelectionStart  &&  currentPos < (short) (textSelectionStart + textSelectionPsrchLen))
			  		{
				  		nInversion  =  true;
				  		result = cursorY + lineHeight;
				
				  		if (currentPos == (short) (textSelectionStart  +  textSelectionPsrchLen) - 1)   // posledni znak vyberu - hleda dalsi vyskyt slova
				    		{
				      			psrchFound  =  false;
				      			textStartPos  =  (short) (textSelectionStart + textSelectionPsrchLen);
				      			// -100 ends the highlight unless a later match is found. The
				      			// search stops at maxPos minus the pattern length so the
				      			// comparison stays inside the range; a 3-byte selection at 10 to
				      			// 12 with the same bytes at 20 to 22 resumes highlighting at 20.
				      			textSelectionStart  =  -100;
    
				      			while  (textStartPos <= (short) (maxPos - textSelectionPsrchLen))
				        			{
				          				psrchFound  =  true;
				          				for (j = 0; j < textSelectionPsrchLen; j++)
				            				if  (linesChars [textStartPos + j]  !=  linesChars [nStartSelectionMark + j])
				              					psrchFound  =  false;

				          				if  (psrchFound)
				            				break;
 
				          				textStartPos++;
				        			}
			
			      			if  (psrchFound)
					    		textSelectionStart = textStartPos;
				    		}
	      		}

		  		if ((short) linesChars [currentPos] >=  -10)
	        		{
		      			boolean isUpperGlyph  =  (short) linesChars[currentPos]>82;
		      			nextCharWidth  =  isUpperGlyph  ?  imageWidths [(short) linesChars [currentPos] - 35] : imageWidths [(short) linesChars [currentPos]  +  10];

		      			// Same wrap rule as wrapText: only codes from -1 up take width and can
		      			// start a new line.
		      			if  (nActualTextWidth - nextCharWidth < 0  &&  (short) linesChars [currentPos] > -2)
			   				{
			      				nActualTextWidth = textWidth;
			    				newLine ();     // nova radka
			  				}
	      
		      			// Glyphs from -1 up are drawn 4 pixels lower. Codes -10 to -2 are drawn 2
		      			// lower when above -8, not at position 0 and not right after -9, and
		      			// otherwise not shifted.
		      			if  ((short) linesChars [currentPos] > -2)
			  				lineOffset = 4;

		      			else 
			  				lineOffset  =  (byte)  ( (short) linesChars [currentPos] > -8  &&  currentPos != 0  &&  (short) linesChars [currentPos-1] != -9   ?  2 : 0   );
	       
		      			if  (nInversion)  // v pripade inverze vykresli pozadi
							{
				  				graphics.setColor (247, 220, 66);
				  				// The highlight box uses the same x the glyph will be drawn at in
				  				// either alignment.
				  				graphics.fillRect  (leftAligned ?  nActualTextWidth - nextCharWidth  :  textWidth - nActualTextWidth,  (int) (cursorY + (int) textYOffset + lineOffset),  nextCharWidth,  lineHeight);
				  				graphics.setColor (0);
			  				}
          
		      			if  (isUpperGlyph)  // treba vykreslit aj glyph 93
			  				graphics.drawImage (glyphImages [93], nActualTextWidth - (byte) glyphImages[93].getWidth (), (int) (cursorY + (int) textYOffset + lineOffset),  Graphics.TOP | Graphics.LEFT);

		      			// In left-aligned mode the width is subtracted before drawing, so x is the
		      			// glyph's left edge. Codes below -1 are drawn at the current x without
		      			// advancing.
		      			if  (leftAligned  &&  (short) linesChars [currentPos] > -2)
			  				nActualTextWidth  =  (short) (nActualTextWidth -  nextCharWidth);
          
		      			graphics.drawImage (isUpperGlyph  ?  glyphImages [(short) linesChars [currentPos] - 35]  :  glyphImages [(short) linesChars[currentPos]+10],  leftAligned  ?  nActualTextWidth  :  textWidth - nActualTextWidth, (int) (cursorY + (int) textYOffset + lineOffset),  Graphics.TOP | Graphics.LEFT);
          
		      			if  (!leftAligned  &&  (short) linesChars [currentPos] > -2)
			  				nActualTextWidth  =  (short) (nActualTextWidth -  nextCharWidth);
		    		}
				else 
					{
						switch ( (short) linesChars[currentPos])
		      				{
								case    -32:    // escape character 'space'
	                        
									if  (nInversion)  // v pripade inverze vykresli pozadi
					    				{
									    	graphics.setColor (247, 220, 66);
									    	graphics.fillRect  (nActualTextWidth - spaceWidth,		
																(int) (cursorY + (int) textYOffset + lineOffset),
																spaceWidth,
																lineHeight);
                    
					    					graphics.setColor (0);
					  					}
                                    
									nActualTextWidth =  (short) (nActualTextWidth -  spaceWidth);             
	                        
									if  (nActualTextWidth < 0)                       // pokud se to nevejde na radek
			    						{ 
			      							nActualTextWidth = textWidth;
			      							newLine ();
			    						}
	                                                             
									// Same look-ahead as wrapText: a following glyph word that
									// would overflow moves to the next line first.
									if  ((short) (currentPos+ 1) >= maxPos
							    	||  (short) linesChars[currentPos + 1] < -10)
			      						break;
	                        
									lastWordWidth =  0;
	        
									for  (i = (short) (currentPos+1); (i < maxPos  &&  (short) linesChars [i] >=  -10); i++)
			      						if  ((short) linesChars [i] >= -1 )    
			        						lastWordWidth += (short) linesChars [i] >= 83  ?  (short) imageWidths[- 35 +  (short) linesChars [i]]  :  (short) imageWidths  [ 10 +  (short) linesChars [i]];
	                                         
									if  (nActualTextWidth - lastWordWidth < 0  &&  lastWordWidth < textWidth)
			    						{
			    							nActualTextWidth = textWidth;
			      							newLine ();
			    						}
	                        
	                    			break;
					 				
									case    -31:
					 				
					       				if  ((short) (currentPos+ 1) >= maxPos
								   		||  (short) linesChars[currentPos + 1] < -10)
			      						break;
	                        
	        							lastWordWidth =  0;
	        
	        							for  (i = (short) (currentPos+1); (i < maxPos  &&  (short) linesChars [i] >=  -10); i++)
			      						if  ((short) linesChars [i] >= -1 )    
			        						lastWordWidth += (short) linesChars [i] >= 83  ?  (short) imageWidths[- 35 +  (short) linesChars [i]]  :  (short) imageWidths  [ 10 +  (short) linesChars [i]];
	                                         
	        							if  (nActualTextWidth - lastWordWidth < 0  &&  lastWordWidth < textWidth)
			    						{
			    							nActualTextWidth = textWidth;
			      							newLine ();
			    						}
	                        
	                    			break;
					 				
									case    -13: // emulates \n
					       				nActualTextWidth = textWidth;
	        							newLine ();
	                        		break;
	                        
									// The id byte is consumed here so the main loop skips it; the
									// picture is placed at the current cursorY.
									case    -15:  // image tag
					       				currentPos++;
	                        			drawImageTag ((byte) linesChars [currentPos]);
									break;
					 				
									default:    // text
							
				  						// Mirrors the text branch of wrapText, but each time a
				  						// line fills it draws the part of the buffer that fits
				  						// before calling newLine.
				  						lineBuffer.append ( (char) (linesChars [currentPos] * -1) );
				  						i = 0;
				  						lastWordWidth =  nNextWordLetterCount =  (short)  charWidths [(linesChars  [currentPos] * -1 - 32)];                             
	
				  						while ((short) (currentPos+ 1) < maxPos  &&  (short) linesChars [currentPos + 1] < -10  &&   (short) linesChars [currentPos + 1] != -13  &&   (short) linesChars [currentPos + 1] != -31  &&   (short) linesChars [currentPos + 1] != -15)
				    						{
						  						lastWordWidth  =  (short) (lastWordWidth  +  charWidths [(linesChars  [currentPos+1] * -1 - 32)]);
	                                    
						  						lineBuffer.append ( (char) (linesChars [currentPos + 1] * -1) );
	           
						  						if  (nActualTextWidth - lastWordWidth > 0)  
						  							{
						  								if (linesChars [currentPos + 1] == -32)
						  									{
						  										// i keeps the buffer length just past the last space
						  										// that fits and becomes the draw length on overflow.
						  										i = (short) lineBuffer.length();
						  										nNextWordLetterCount  =  lastWordWidth;
						  									}
						  							}    
						  						else if   (i != 0)  	  			// pokud se to nevejde
						  							{
						  								String strBuffer = lineBuffer.toString();

						  								// The fitted words are drawn from buffer index 0 for
						  								// i characters, then removed so only the word in
						  								// progress remains.
						  								if  (leftAligned)
						  									nActualTextWidth  =  (short) (nActualTextWidth -  nNextWordLetterCount);

						  								graphics.drawSubstring (strBuffer, // text
						  										0, // index v textu
						  										i, // prva pozicia dalsieho slova
						  										leftAligned  ?  (short) nActualTextWidth  :  textWidth - nActualTextWidth,
						  										(int) (cursorY + baselineOffset), // pozicia riadku
						  										Graphics.TOP | Graphics.LEFT);	 
          	
						  								lineBuffer.delete (0, i);
						  								i            =  0;
						  								lastWordWidth    -=  nNextWordLetterCount;
						  								nNextWordLetterCount  =  0;
						  								nActualTextWidth  =   textWidth;

						  								newLine ();
						  							}
						  						else if (nActualTextWidth < textWidth)
						  							{
						  								nActualTextWidth = textWidth;
						  								newLine ();
						  							}
						  						else  // specialni pripad = jedno slovo je tak dlouhe, ze se nevejde na ani na jeden radek. potom by se nikdy nezalomilo
						  							{
						  								String strBuffer = lineBuffer.toString();

						  								// A word longer than the line is drawn at x 0
						  								// without its newest character, which then starts
						  								// the next line.
						  								graphics.drawSubstring (strBuffer, // text
						  										0, // index v textu
						  										strBuffer.length() - 1, //prva pozicia dalsieho slova v bufferi
						  										0,
						  										(int) (cursorY + baselineOffset), // pozicia riadku
						  										Graphics.TOP | Graphics.LEFT);	 
				      	
						  								lineBuffer.delete (0, strBuffer.length() - 1);
						  								i             = 0;
						  								nNextWordLetterCount  =  0;
						  								lastWordWidth    =  (short) charWidths [(linesChars  [currentPos+1] * -1 - 32)];

						  								nActualTextWidth  =  textWidth;

						  								newLine ();
						  							}

						  						currentPos++;
				    						}
						
										String strBuffer = lineBuffer.toString();
										lineBuffer.delete(0, lineBuffer.length());
										// The rest of the run is drawn as one string and moves to
										// a new line first if it does not fit.
										short occupiedText =  (short) font.stringWidth (strBuffer);

		      							if  (nActualTextWidth -  occupiedText < 0)
											{ 
					  							nActualTextWidth = textWidth;
                                                newLine();
											}
 
										if  (leftAligned)
		  									nActualTextWidth  =  (short) (nActualTextWidth - occupiedText);

				      					graphics.drawString (strBuffer, // text
				          						(leftAligned) ? (int) nActualTextWidth	: textWidth - nActualTextWidth,
				          						(int) (cursorY + baselineOffset), // pozicia riadku
				          						Graphics.TOP | Graphics.LEFT);
                                        
                                    	if  (!leftAligned)
                                        	nActualTextWidth = (short) (nActualTextWidth -  occupiedText);
                                    
                                    break;
				      		}
	    		}

	  			currentPos++;
	  		}
		    				
	  		// Drops the Graphics and restores the true canvas size so that cropCanvas uses the
	  		// full width.
	  		graphics = null;
	  		canvasWidth ++;
	  		canvasHeight ++;
  
	  		// Trims the canvas to the bottom of the last line.
	  		cropCanvas ();
  		
	  		return result;
		}

	/**
	 * Inserts a picture at the current line. It loads <id>.png through loadPngBytes, enlarges the
	 * canvas by the picture's height, copies the old canvas in, draws the picture centred at
	 * cursorY and moves cursorY below it. If loadPngBytes returns null, nothing changes.
	 */
	private void drawImageTag(byte imgId) 
		{
    
	  		byte[] imgData;

	  		if ((imgData =  loadPngBytes (imgId)) ==  null) 
	    		return;

	  		Image img  =  Image.createImage (imgData, 0, imgData.length);
 
	  		if  (img == null)
	      		return;

	  		canvasHeight =  (short) (canvasHeight + img.getHeight ());
	  		
	  		// The +1 undoes the decrement drawText applied to the size fields.
	  		Image newCanvasImage  =  Image.createImage (canvasWidth + 1, canvasHeight + 1);
	  		graphics  =  newCanvasImage.getGraphics (); 
	  		
	  		graphics.setColor (backgroundColor);
	  		graphics.fillRect (0,  0,  canvasWidth + 1, canvasHeight + 1);
        
		  	// The old canvas is copied before translate is called, so it keeps its place at 0,0.
		  	graphics.drawImage (canvasImage,  0,  0,  Graphics.TOP | Graphics.LEFT);

		  	// Centred against canvasWidth in untranslated coordinates: a 40-pixel picture on a
		  	// width of 119 lands at x 39.
		  	int xpos = ( canvasWidth  -  img.getWidth ()) / 2;
	  		graphics.drawImage (img,   xpos,  cursorY,  Graphics.TOP | Graphics.LEFT);
	    
	  		canvasImage = newCanvasImage;
	    
		  	// A fresh Graphics has no translation, colour or font, so the state drawText set up is
		  	// applied again.
		  	graphics.translate (marginX, marginY);
	  		graphics.setColor (0);
	  		graphics.setFont (font);
    
	  		cursorY = (short) (cursorY + img.getHeight ());
  		}
    
	/**
	 * Keeps the top canvasWidth by (cursorY + lineHeight) pixels of the canvas, which is
	 * everything down to the end of the last line. Must run after drawText restores canvasWidth.
	 */
	private void cropCanvas() 
		{ // bacha na translacie
	  		canvasImage  =  Image.createImage (canvasImage, 0,  0,  canvasWidth,  (short) (cursorY + (int) lineHeight), 0);   // odreze obrazok o (canvasHeight - ((int) cursorY + lineHeight))
		}
    
	private void newLine() 
		{
	  		cursorY = (short) (cursorY + lineHeight);

	  		if  ((short) (cursorY + (int) lineHeight)  >=  canvasHeight) 
	    			{
	      				canvasHeight = (short) (canvasHeight + lineHeight);
	      				Image newCanvasImage  =  Image.createImage (canvasWidth + 1, canvasHeight + 1);
	      				graphics  =  newCanvasImage.getGraphics ();
	          	
	      				graphics.setColor (backgroundColor);
	      				graphics.fillRect (0,  0,  canvasWidth + 1, canvasHeight + 1);
                
				      	graphics.drawImage (canvasImage,  0,  0,  Graphics.TOP | Graphics.LEFT);
	      				canvasImage = newCanvasImage;
	          	
				      	graphics.translate (marginX, marginY);
		  	      		graphics.setColor (0);
	  	    	  		graphics.setFont (font);

					}
		}
  
	/**
	 * Reads "<n>.png" relative to this class's package and returns null when it is missing or
	 * reading fails. The size is taken from available() and read in full.
	 */
	private byte[] loadPngBytes (byte pngNumber) 
		{
    
	  		InputStream imgStream;
  
	  		if ((imgStream  =  getClass ().getResourceAsStream ((pngNumber + ".png"))) == null) 
	    			return null;

	  		try 
	    			{
	      				// available() is taken as the full size; if fewer bytes arrive, readFully
	      				// throws an IOException and the method returns null.
	      				int imgLength =   imgStream.available ();
	      				byte[] imgData = new byte[imgLength];
	      				new DataInputStream (imgStream).readFully (imgData, 0, imgLength);
	      				imgStream.close ();
   
	      				return imgData;
	    			} 
    			catch (IOException e) 
				{
				    return null;
    			}
		}
}
