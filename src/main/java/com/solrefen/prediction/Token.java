package com.solrefen.prediction;

/**
 * A Token is a lexical element that indicates that a character or sequence of characters
 * belongs to a certain category (such as an URL or a date). <br>
 * Tokens are immutable.
 *
 */
public final class Token 
{
	private String value;
	private TokenType type;
		
	/**
	 * Leaves value and type null; hashCode and equals handle that state.
	 */
	public Token()
	{
	}
	
	/**
	 * Value and type must both be non-null and value non-empty; there are no setters, so a Token
	 * cannot change after construction.
	 */
	public Token (String value, TokenType type)
	{
		if (this.value != null)
		{
			throw new IllegalStateException ("Token is immutable." +
				" Changes cannot be made to its value once set");
		}
		
		if (this.type != null)
		{
			throw new IllegalStateException ("Token is immutable." +
					" Changes cannot be made to its type once set");
		}
						
		if (value == null)
		{
			throw new IllegalArgumentException ("Token value cannot be null");
		}
		
		if (type == null)
		{
			throw new IllegalArgumentException ("Token type cannot be null");
		}

		// Runs after the null check, so equals here cannot throw.
		if (value.equals(""))
		{
			throw new IllegalArgumentException ("Token value cannot be empty");
		}
		
		this.value = value;
		this.type = type;
	}
	
	
	/**
	 * Get the value of the token
	 */
	public final String getValue()
	{
		return value;
	}
	
	
	/**
	 * Get the type of the token
	 */
	public final TokenType getType()
	{
		return type;
	}
	
	
	@Override
	public final String toString()
	{
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(type);
        sb.append("]");
        sb.append(value);
        return sb.toString();
	}

	
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	
	/**
	 * Type is compared by identity, which suffices for enum constants, and value by equals; the
	 * same fields feed hashCode.
	 */
	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Token other = (Token) obj;
		if (type != other.type)
			return false;
		if (value == null) 
		{
			if (other.value != null)
				return false;
		} 
		else if (!value.equals(other.value))
			return false;
		return true;
	}	
}
