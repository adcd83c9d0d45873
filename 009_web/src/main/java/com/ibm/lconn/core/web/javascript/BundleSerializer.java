package com.ibm.lconn.core.web.javascript;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Encapsulate the process of writing a set of serialized strings.
 * <p>
 * Each key in the string bundle will be mapped to a suitable label and stored
 * in an instruction along with any object hierarchy. The object hierarchy is
 * reconstructed when the keys are written out
 * </p>
 * 
 */
public class BundleSerializer {

	/**
	 * Instruction state
	 */
	public enum State {
		/** A key:value pair */
		KEY,
		
		/** Start this key at this level */
		OPEN,
		
		/** End an element at this level */
		CLOSE
	}
	
	// single instruction to close an open element
	private static final Instruction CLOSE = new Instruction(State.CLOSE);
		
	/**
	 * Assist in deciding what properties are selected during the preparation
	 * process.
	 */
	public interface Match {
		/**
		 * Query the matcher to determine if this value should be included
		 * in the output.
		 * @param key
		 * @return <code>true</code>The key should be included
		 */
		boolean matches(String key);
	}
	
	/**
	 * Export a single instruction.
	 * @see BundleSerializer#prepareNewBasesToStack(List, LinkedList, String, String, int, int)
	 */
	public static final class Instruction {
		public Instruction(final State state) {
			this(state, null, null);
		}
		
		public Instruction(final State state, final String value, final String key) {
			this.state = state;
			this.key = key;
			// A null value leaves the field null, as for CLOSE, whose value write never reads.
			if (null != value) {
				this.value = safeLabel(value);
			}
		}
		
		// only valid if state == STATE.KEY
		public String key;
		
		// only valid if state == KEY or OPEN(bare key without prefix for JSON
		// output)
		public String value;
		
		public State state;
		
		// matches a leading digit or a character that is not allowed in a bare label
		private static Pattern UNSAFE_LABEL = Pattern.compile("^\\d|\\W");
		
		/**
		 * Quote a label if necessary (not a valid JavaScript identifier).
		 * @param value
		 * @return Label required for JavaScript
		 */
		protected String safeLabel(final String value) {
			// \W matches any character other than letters, digits and underscore. So "bc" stays
			// bare, while "my-key" is escaped and wrapped in double quotes.
			return UNSAFE_LABEL.matcher(value).find() ? "\""
			                + StringEscapeUtils.escapeJavaScript(value) + "\""
			    : value;
		}
	}

	/** Starting size for the key allocation */
	private int keyAllocation = 500;
	
	/** Resource bundle whose values will be written */
	private ResourceBundle bundle;
	
	/** List of keys to write */
	private List<String> keys;
			
	/** Instructions each containing a key and the location in a hierarchy (by string values) */
	private List<Instruction> instructions;
	
	/** Matcher used to select properties to write */
	private Match matcher;
	
	/**
	 * Optional comparator used to sort {@link #keys}.
	 * <p>
	 * If none is provided then the default
	 * {@link Collections#sort(List)} ordering will be used.
	 * </p>
	 */
	private Comparator<String> comparator;
	
	/**
	 * Create a serializer using a set of keys rather than a resource bundle
	 * @param keys Keys used in serialization.
	 */
	public BundleSerializer(final List<String> keys) {
		this.keys = keys;
	}
	
	/**
	 * Create a serializer.
	 * @param bundle
	 */
	public BundleSerializer(final ResourceBundle bundle) {
		this.bundle = bundle;
	}
	
	/**
	 * Create a customized serializer.
	 * @param bundle
	 * @param keyAllocation Initial space to allocate for the list of keys.
	 * @param matcher Properties to select for output
	 */
	public BundleSerializer(final ResourceBundle bundle, final int keyAllocation, final Match matcher) {
		this(bundle);
		this.keyAllocation = keyAllocation;
		this.matcher = matcher;
	}

	/**
	 * Prepare a set of instructions for serializing the properties in the
	 * bundle. The bundle property names will affect the ultimate serialized
	 * form.
	 * <p>
	 * If keys have been provided rather than pulled from a resource bundle
	 * then all of those keys will be written
	 * </p>
	 * <p>
	 * Consider the set of string properties below.
	 * 
	 * <pre>
	 * a.b.c=abc
	 * a.b=ab
	 * a.bc=abc 
	 * x=x
	 * ab=ab
	 * </pre>
	 * 
	 * When these properties are processed the resulting object structure
	 * generated would effectively be as follows.
	 * </p>
	 * <ul>
	 * <li>{@code a.b.c} yields {@code a: { b: { 'c': 'abc' } } }</li>
	 * <li>{@code a.b.a} has the same effect as {@code a.b.c} since the root elements {@code a} and {@code a.b} are the same.</li>
	 * <li>{@code a.bc} yields {@code a: { 'bc': 'abc'}}.</li>
	 * <li>{@code x} yields {@code x: 'x'}.</li>
	 * <li>{@code ab} yields {@code ab: 'ab'}.</li>
	 * </ul>
	 * @return The serializer instructions
	 * @throws NullPointerException If a set of keys was provided then the
	 *             bundle may be null. However if the keys are not provided the
	 *             bundle cannot be null.
	 */
	public List<Instruction> prepare() {
		// Instructions are built once per serializer. Later calls, including concurrent writes,
		// get the same cached list, and the bundle and matcher are read only on the first call.
		synchronized (this) {
			if (null != this.instructions) {
				return this.instructions;
			}

			// get keys and save for caching (keys iterated over multiple times)
			if (null == this.keys) {
				if (null == this.bundle) {
					// Only reached on the first call. A serializer built from a key list never
					// needs a bundle here.
					throw new NullPointerException("No keys or resource bundle was provided");
				}
				
				final List<String> keys = new ArrayList<String>(this.keyAllocation);
				if (null != this.matcher) {
					// use matcher implementation for selection
					for (Enumeration<String> e = this.bundle.getKeys(); e.hasMoreElements(); ) {
						final String key = e.nextElement();
						// select the key if the matcher indicates so
						if (this.matcher.matches(key)) {
							keys.add(key);
						}
					}
				}
				else {
					// select all keys
					for (Enumeration<String> e = this.bundle.getKeys(); e.hasMoreElements(); ) {
						keys.add(e.nextElement());
					}
				}
				this.keys = keys;
			}
			
			// Sorting puts all keys sharing a dotted prefix next to each other, which the single
			// pass below needs so that each object is opened once. Any comparator used here must
			// keep that grouping. The list is sorted in place. Natural order gives a.b, a.b.c,
			// a.bc, ab, x.
			if (null != this.comparator) {
				Collections.sort(this.keys, this.comparator);
			}
			else {
				Collections.sort(this.keys);
			}
			
			/*
			 * Because this can be used for one function execution it might be
			 * best not to hold on to this data. A stream could be a constructor
			 * parameter to force the user of this class not to hold on to data
			 * that could be very large.
			 */
			
			/*
			 * 20% estimate for objects and arrays, the remaining values are
			 * atomic.
			 */
			final List<Instruction> instructions = new ArrayList<Instruction>(
			                (int) (this.keys.size() * 1.2));
			
			// Each entry is the dotted prefix of an open object, ending in '.'. The bottom ""
			// stands for the root, so size() - 1 objects are open.
			final LinkedList<String> stack = new LinkedList<String>();
			
			// initialize empty path as the base
			stack.add("");
			
			for (final String key : keys) {
				// a key with no dot in the bundle (trick down)
				int lastDot = key.lastIndexOf('.');
				
				// immediate application
				if (-1 == lastDot) {
					// A key without a dot belongs to the root object, so every open object is
					// closed first.
					prepareRootKey(instructions, stack, key);
					continue;
				}
				
				// For "a.b.c" lastDot is 3 and the base is "a.b.", trailing dot included.
				final String bundleKeyBase = key.substring(0, lastDot + 1); 
				final String currentBase = stack.getLast();
				
				// push new key without generating new path elements
				if (bundleKeyBase.equals(currentBase)) {
					prepareKey(instructions, key, lastDot);
				}
				// insert other paths that have not yet been encountered
				else {
					int commonLength = 0;
					
					// a 'base key' from the bundle contains a dot from which a
					// new path to be added to the output must be generated
					if (stack.size() > 1) {
						
						// find an existing base for longest common length
						while (stack.size() > 1 && !bundleKeyBase.startsWith(stack.getLast())) {
							stack.removeLast();
							instructions.add(CLOSE);
						}
						
						if (stack.size() == 1) {
							prepareNewBasesToStack(instructions, stack, key, bundleKeyBase, lastDot, 0);
						} else {
							// Example: stack top "a." and base "a.x.y." give commonLength 2, so
							// only x and y are opened.
							commonLength = stack.getLast().length();
							prepareNewBasesToStack(instructions, stack, key, bundleKeyBase, lastDot, commonLength);
						}
					}
					else {
						prepareNewBasesToStack(instructions, stack, key, bundleKeyBase, lastDot, 0);
					}
				}

			}
			// Closes every object still open so the braces balance; the root entry needs no close.
			final int stackSize = stack.size();
			for (int ii = 1; ii < stackSize; ++ii) {
				instructions.add(CLOSE);
			}
			
			// keys are now unneeded.
			this.keys = null;
			
			this.instructions = instructions;
		}
		
		return this.instructions;
	}
	
	/**
	 * Write properties from the resource bundle out to the writer.
	 * @param out
	 * @param bundle Bundle from which to load keys specified by {@link #instructions}
	 * @throws IOException Writing failed
	 */
	public void write(final Writer out, final ResourceBundle bundle) throws IOException {
		// Values come from the bundle passed here. A bundle given to the constructor only selects
		// keys.
		prepare();
		
		out.write("{"); //$NON-NLS-1$
		// A comma goes before a member only when something was already written at the same level.
		// OPEN clears the flag because the next member is the first inside the new object. CLOSE
		// sets it because the closed object is itself a member. Example: a.b=1, a.c=2, x=3 gives
		// {a:{b:"1",c:"2"},x:"3"}.
		boolean wrote = false;
		
		for ( Instruction instruction : instructions) {
			switch (instruction.state) {
			case KEY:
				// don't write a comma ",:" but "key: 'value'"
				if (wrote) {
					out.write(',');
				}
				
				// label, quoted where needed
				out.write(instruction.value);
				out.write(":\""); //$NON-NLS-1$
				
				String value;
				try {
					// use java-style missing resource strings (prefix with '!')
					value = bundle.getString(instruction.key);
				} catch (MissingResourceException e) {
					value = '!' + instruction.key;
				}
				// The value is escaped for a JavaScript string and written between the quotes
				// around it.
				StringEscapeUtils.escapeJavaScript(out, value);
				out.write('"');
				
				wrote = true;
				break;

			case OPEN:
				if (wrote) {
					out.write(',');
					wrote = false;
				}
				out.write(instruction.value);
				out.write(":{"); //$NON-NLS-1$
				break;
				
			case CLOSE:
			// Any state other than KEY or OPEN is written as a close.
			default:
				out.write('}');
				wrote = true;
				break;
			}
		}
		
		out.write("}"); //$NON-NLS-1$
	}
	

	/**
	 * A new base object must be generated. The number of existing instructions,
	 * bases, is found to compute the new paths. Since a new base has been
	 * encountered then it should be inserted.
	 * 
	 * @param instructions
	 * @param stack
	 *            Current stack of bases
	 * @param bundleKey
	 *            bundle key
	 * @param bundleKeyBase
	 *            base path to which the new object members should be assigned
	 * @param lastDot
	 *            0-based index within {@code bundleKey} of the last '.'
	 * @param previouslyCommitted
	 *            length of the prefix of {@code bundleKeyBase} already on the stack
	 */
	protected final void prepareNewBasesToStack(final List<Instruction> instructions, final LinkedList<String> stack,
	                final String bundleKey, final String bundleKeyBase, final int lastDot, final int previouslyCommitted) {
		int start = previouslyCommitted;
		// Example: base "a.x.y." with previouslyCommitted 2 adds OPEN "x" and pushes "a.x.", then
		// OPEN "y" and pushes "a.x.y.", then a KEY for the text after lastDot.
		int end = bundleKeyBase.indexOf('.', previouslyCommitted); 

		
		// create each base path from the bundle key and push that base path onto the stack
		while (-1 != end) {
			final String currentBundleKeyBase = bundleKeyBase.substring(0, end + 1);
			instructions.add(new Instruction(State.OPEN, bundleKeyBase.substring(start, end), null));
			stack.add(currentBundleKeyBase);
			start = end + 1;
			end = bundleKeyBase.indexOf('.', start);
		}
		
		// now append the key itself
		prepareKey(instructions, bundleKey, lastDot);
	}
	
	/**
	 * Update the list of instructions with the final key.
	 * @param instructions
	 * @param bundleKey
	 * @param lastDot 0-based index of the last '.' in bundleKey
	 */
	protected final void prepareKey(final List<Instruction> instructions, final String bundleKey,
			final int lastDot) {
		// The label is the text after the last dot; the full key is kept to look up the value in
		// write.
		instructions.add(new Instruction(State.KEY, bundleKey.substring(lastDot + 1), bundleKey));
	}

	/**
	 * Pop references out so that the key can be put under the root
	 * 
	 * @param instructions
	 * @param stack
	 * @param key
	 */
	protected final void prepareRootKey(final List<Instruction> instructions,
	                final LinkedList<String> stack, final String key) {
		// Closes down to the root entry, which stays. A stack holding only "" adds no closes.
		final int stackSize = stack.size();
		for (int ii = 1; ii < stackSize; ++ii) {
			instructions.add(CLOSE);
			stack.removeLast();
		}
		
		instructions.add(new Instruction(State.KEY, key, key));
	}

}
