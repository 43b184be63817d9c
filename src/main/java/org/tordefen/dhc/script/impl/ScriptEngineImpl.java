/*
 * Turns a template script into text. The script is parsed into tokens, and each Expression token's
 * child statements are resolved asynchronously through the runtime. Each result is written back
 * onto a token as a string, and the tokens are then joined into the output. run parses, then waits
 * on doRun, which starts every expression's work at once and joins it. doStatement chains a
 * statement's items left to right on top of the first item, which doStatementItem resolves. The
 * tokens are shared mutable state: handlers call setValue on them, and run's final handler reads
 * those values once the joined promise completes.
 */
package org.tordefen.dhc.script.impl;

import static org.tordefen.dhc.async.Promises.all;
import static org.tordefen.dhc.async.Promises.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.tordefen.dhc.async.Promise;
import org.tordefen.dhc.async.PromiseHandler;
import org.tordefen.dhc.dao.ContextsDao;
import org.tordefen.dhc.dao.RepositoryDao;
import org.tordefen.dhc.log.LogService;
import org.tordefen.dhc.platform.json.JsonEngine;
import org.tordefen.dhc.script.ScriptEngine;
import org.tordefen.dhc.script.parser.ScriptParser;
import org.tordefen.dhc.script.parser.impl.ScriptParserImpl;
import org.tordefen.dhc.script.parser.token.ScriptToken;
import org.tordefen.dhc.script.parser.token.ScriptTokenType;
import org.tordefen.dhc.script.runtime.ScriptMethod;
import org.tordefen.dhc.script.runtime.ScriptRuntime;
import org.tordefen.dhc.script.runtime.ScriptValue;
import org.tordefen.dhc.script.value.ScriptNumberValue;
import org.tordefen.dhc.script.value.ScriptStringValue;
import org.tordefen.dhc.utils.Objects;
import org.tordefen.dhc.utils.StringUtils;

public class ScriptEngineImpl implements ScriptEngine
{
	/**
	 * One parser instance serves every run call on this engine.
	 */
	final ScriptParser parser = new ScriptParserImpl();

	final ContextsDao contextsDao;
	final RepositoryDao repositoryDao;
	/**
	 * jsonEngine and log are handed to each ScriptStringValue created when a literal does not name
	 * a variable.
	 */
	final JsonEngine jsonEngine;
	final LogService log;
	
	public ScriptEngineImpl(final JsonEngine jsonEngine
			, final ContextsDao contextsDao
			, final RepositoryDao repositoryDao
			, final LogService log)
	{
		super();
		this.jsonEngine=jsonEngine;
		this.contextsDao=contextsDao;
		this.repositoryDao=repositoryDao;
		this.log=log;
	}

	@Override
	public Promise<String> run(final ScriptRuntime runtime,
			String script,final ContextsDao contextsDao,final RepositoryDao repositoryDao)
	{
		// Blank input is returned unchanged, without parsing.
		if(StringUtils.isBlank(script)) return when(script);
		
		log.fine(ScriptEngineImpl.class, "run("+script+")");
		
		final List<ScriptToken> tokens = parser.parse(script);
		
		log.fine(ScriptEngineImpl.class, "found tokens="+(tokens==null?0:tokens.size()));
		
		if(Objects.isNullOrEmpty(tokens)) return when();
		
		// Output is assembled only after doRun's joined promise completes, so every value written
		// by the resolution handlers is in place before it is read.
		return doRun(runtime,tokens,contextsDao, repositoryDao)
				.then(new PromiseHandler<Void>()
				{
					@Override
					public String on(Void param)
					{
						StringBuilder output = new StringBuilder();
						for(ScriptToken token: tokens)
						{
							switch(token.getType())
							{
							// An Expression whose resolution produced no value, or produced null,
							// falls back to its raw source text, so unresolved placeholders stay
							// visible in the output.
							case Expression:
								String value = token.getValue();
								if(value!=null)
									output.append(value);	
								else
									output.append(token.getSource());	
								break;
							default:
								output.append(token.getSource());
								break;
							}
						}
						log.fine(ScriptEngineImpl.class, " - result: "+output.toString());
						return output.toString();
					}
				});
	}
	
	/**
	 * Expressions are not evaluated one after another: each statement's promise is started
	 * immediately and collected, then all of them are joined. Non-Expression tokens need no work
	 * here.
	 */
	Promise<Void> doRun(final ScriptRuntime runtime, List<ScriptToken> tokens,final ContextsDao contextsDao,final RepositoryDao repositoryDao)
	{
		if(Objects.isNullOrEmpty(tokens)) return when();
		
		ArrayList<Promise<?>> promises = new ArrayList<Promise<?>>();
		for(final ScriptToken token: tokens)
		{
			log.fine(this.getClass(), "doRun(token="+token+")");
			
			if(token==null) continue;
			
			switch(token.getType())
			{
			case Expression:
				if(token.getChildren()!=null)
					for(final ScriptToken statement: token.getChildren())
					{
						if(statement==null) continue;
						
						switch(statement.getType())
						{
						// The statement's own value is the variable name. The lookup result is
						// stored on the enclosing expression token, not on the statement.
						case LegacyContext:
							promises.add(runtime.getVariable(statement.getValue(),contextsDao, repositoryDao)
									.then(new PromiseHandler<ScriptValue>()
											{
												@Override
												public Object on(final ScriptValue param)
												{
													token.setValue(param!=null?param.toString():null);
													return param;
												}
											}));
							break;
						// A statement without children adds no promise and leaves the token
						// unchanged. Several statements in one expression all write the same
						// token, so it keeps whichever write happened last.
						case Statement:
							Promise<ScriptValue> promise;
							if(statement.getChildren()!=null &&
							   !statement.getChildren().isEmpty() &&
							   null != (promise=doStatement(statement, runtime, token,contextsDao, repositoryDao)))
							{
								promises.add(promise);
							}
							break;
						}
					}
				break;	
			}
		}
		// An empty list still yields a completed promise, so run's output handler always fires.
		return promises.isEmpty()?when():all(promises.toArray());
	}

	final Promise<ScriptValue> doStatement(final ScriptToken statement,final ScriptRuntime runtime, final ScriptToken token,final ContextsDao contextsDao,final RepositoryDao repositoryDao)
	{
		if(statement!=null &&
		   statement.getChildren()!=null &&
		   !statement.getChildren().isEmpty())
		{
			log.fine(ScriptEngineImpl.class, "doStatement("+statement.getSource()+")");
			
			// The first child is the root value. Each later child is applied to the result of the
			// one before, like a path. For example, children [Reference a, Reference b, Method m]
			// become getVariable(a), then select(b) on that value, then m executed on that result.
			Promise<ScriptValue> promise = doStatementItem(statement.getChildren().iterator().next(), runtime, token, contextsDao, repositoryDao);

			// doStatementItem returns null for types it does not resolve and for unknown methods.
			if(promise==null) return when();
			
			for(int i=1;i<statement.getChildren().size();i++)
			{
				final ScriptToken nextItem = statement.getChildren().get(i);

				log.fine(ScriptEngineImpl.class, "   next item="+(nextItem!=null?nextItem.getSource()+" of type "+nextItem.getType():null));

				// Null items are skipped. Any type not listed below ends the statement with an
				// empty promise, so later items are ignored and the token is not set.
				if(nextItem!=null) switch(nextItem.getType())
				{
				case String:
				case Reference:
					promise=promise.then(new PromiseHandler<ScriptValue>()
					{
						@Override
						public Object on(final ScriptValue param)
						{
							// A null value passes through unchanged, so one failed lookup makes
							// every later item a no-op.
							if(param!=null)
							{
								log.fine(ScriptEngineImpl.class, "   select("+nextItem.getValue()+", "+param.getClass()+")");
								return param.select(nextItem.getValue());
							}
							return param;
						}
					});
					break;
				// First selects by the item's own value. Then each child is evaluated as a full
				// statement, and its string form is used as a further key on the current value.
				// Keys are chained in order, and a key that evaluates to null keeps the current
				// value.
				case IndexReference:
					promise = promise.then(new PromiseHandler<ScriptValue>()
					{
						@Override
						public Object on(final ScriptValue param)
						{
							if(param!=null)
							{
								return param.select(nextItem.getValue())
										.then(new PromiseHandler<ScriptValue>()
										{
											@Override
											public Object on(final ScriptValue param1)
											{
												if(param1!=null && nextItem.getChildren()!=null && !nextItem.getChildren().isEmpty())
												{
													Promise<ScriptValue> pr = null;
													for(final ScriptToken tk: nextItem.getChildren())
													{
														// The first key starts the chain from param1. Each
														// later key is evaluated only after the previous
														// selection completes and selects from that result.
														if(pr==null)
														{
															pr = doStatement(tk,runtime,tk, contextsDao, repositoryDao)
																 .then(new PromiseHandler<ScriptValue>()
																		 {
																			@Override
																			public Object on(final ScriptValue param) {
																				if(param==null) return param1;
																				return param1.select(param.toString());
																			}
																		 });
														}
														else
															pr = pr.then(new PromiseHandler<ScriptValue>()
																	{
																	
																			@Override
																			public Object on(final ScriptValue x)
																			{
																				return doStatement(tk,runtime, tk, contextsDao, repositoryDao)
																					 .then(new PromiseHandler<ScriptValue>()
																					 {
																						@Override
																						public Object on(final ScriptValue param) {
																							if(param==null || x==null) return x;
																							return x.select(param.toString());
																						}
																					 });
																			}
																	
																	});
													}
													return pr;
												}
												return param1;
											}
										});
							}
							return param;
						}
					});
					break;
				case Method:
					// The method is looked up once, while the chain is built. A name the runtime
					// does not know aborts the statement in the same way as an unsupported item
					// type.
					final ScriptMethod method = runtime.getMethod(nextItem.getValue());
					if(method!=null)
					{
						promise = promise.then(new PromiseHandler<ScriptValue>()
						{
							@Override
							public Object on(final ScriptValue prevValue)
							{
								if(prevValue!=null)
								{
									List<Promise<ScriptValue>> argsPromises = new ArrayList<Promise<ScriptValue>>();
									// Each argument gets a fixed slot by position, so arguments
									// that resolve out of order still land in the right place.
									final ScriptValue[] args = new ScriptValue[nextItem.getChildren()!=null?nextItem.getChildren().size():0];
									if(nextItem.getChildren()!=null && !nextItem.getChildren().isEmpty())
									{
										for(int ai=0;ai<nextItem.getChildren().size();ai++)
										{
											final ScriptToken argToken = nextItem.getChildren().get(ai);

											Promise<ScriptValue> argPromise=doStatement(argToken,runtime,argToken, contextsDao, repositoryDao);

											if(argPromise!=null)
											{
												final int argIndex = ai;
												// This handler only records the value. all waits on
												// the argument promises themselves, and the recorded
												// values are read once all of them are done.
												argPromise.then(new PromiseHandler<ScriptValue>()
												{
													@Override
													public Object on(final ScriptValue param)
													{
														args[argIndex]=param;
														return null;
													}
												});
												argsPromises.add(argPromise);
											}	
										}
									}
									// With no argument promises, execute receives null rather than
									// an empty list.
									if(argsPromises.isEmpty())
										return method.execute(prevValue, null);
									return all(argsPromises.toArray())
											.then(new PromiseHandler<Void>()
											{
												@Override
												public Object on(Void param)
												{
													return method.execute(prevValue, args.length>0?Arrays.asList(args):null);
												}
											});
								}
								// A null previous value skips the call entirely and passes null
								// along.
								return prevValue; 
							}
						});
					}
					else
						return when();
					break;
				default:
					return when();
				}
			}
			
			if(promise==null) return when();
			
			// The final value is stored on the token the caller passed in. For top-level
			// statements that is the enclosing expression. For nested index keys and arguments it
			// is the child token itself, because those calls pass the same token twice.
			return promise.then(new PromiseHandler<ScriptValue>()
					 {
							@Override
							public Object on(final ScriptValue param)
							{
								log.fine(ScriptEngineImpl.class, "token.setValue("+param+")");
								token.setValue(param!=null?param.toString():null);
								return param;
							}
					 });
		}
		return when(); 
	}
	
	@SuppressWarnings("incomplete-switch")
	final Promise<ScriptValue> doStatementItem(final ScriptToken statementItem,final ScriptRuntime runtime, final ScriptToken token,final ContextsDao contextsDao,final RepositoryDao repositoryDao)
	{
		log.fine(ScriptEngineImpl.class, "doStatementItem("+(statementItem!=null?statementItem.getSource():null)+", type="+(statementItem!=null?statementItem.getType():null)+")");
		
		// Integer text such as "42" becomes a number value directly. Text that does not fit a
		// long, such as "4.2", throws and is then resolved in the switch below like a String.
		if(statementItem.getType().equals(ScriptTokenType.Number))
		{
			try
			{
				return when(new ScriptNumberValue(Long.valueOf(statementItem.getValue()).longValue()));
			}
			// not a long: resolved below like a string
			catch(NumberFormatException nfe){}
		}
		
		switch(statementItem.getType())
		{
		// The literal is tried as a variable name first. Only if the runtime returns null does it
		// become a plain string value with the same text.
		case String:
		case Number:
			return runtime.getVariable(statementItem.getValue(),contextsDao, repositoryDao).then(new PromiseHandler<ScriptValue>()
					{
						@Override
						public Object on(ScriptValue param)
						{
							if(param==null)
								return new ScriptStringValue(statementItem.getValue(),jsonEngine,log);
							return param;
						}
					});
		// No literal fallback here: a missing variable yields null, and that null flows through
		// the rest of the chain.
		case Reference:
			return runtime.getVariable(statementItem.getValue(),contextsDao, repositoryDao);
		case IndexReference:
			return runtime.getVariable(statementItem.getValue(),contextsDao, repositoryDao).then(new PromiseHandler<ScriptValue>()
					{
						@Override
						public Object on(final ScriptValue param1)
						{
							// A missing base variable ends index resolution with null.
							if(param1==null)
								return null;
							Promise<ScriptValue> promise = null;
							// Without child keys the promise stays null, and this handler returns
							// null instead of the base value.
							if(statementItem.getChildren()!=null && !statementItem.getChildren().isEmpty())
							{
								for(final ScriptToken tk: statementItem.getChildren())
								{
									if(promise==null)
									{
										promise = doStatement(tk,runtime,tk, contextsDao, repositoryDao)
											 .then(new PromiseHandler<ScriptValue>()
													 {
														@Override
														public Object on(final ScriptValue param) {
															if(param==null) return param1;
															return param1.select(param.toString());
														}
													 });
									}
									else
										promise = promise.then(new PromiseHandler<ScriptValue>()
												{
												
														@Override
														public Object on(final ScriptValue x)
														{
															return doStatement(tk,runtime, tk, contextsDao, repositoryDao)
																 .then(new PromiseHandler<ScriptValue>()
																 {
																	@Override
																	public Object on(final ScriptValue param) {
																		if(param==null || x==null) return x;
																		return x.select(param.toString());
																	}
																 });
														}
												
												});
								}
							}
							return promise;
						}
					});
		// A method as the first item has no previous value, so execute receives null as its
		// target.
		case Method:
			ScriptMethod method = runtime.getMethod(statementItem.getValue());
			if(method!=null)
			{
				List<Promise<ScriptValue>> argsPromises = new ArrayList<Promise<ScriptValue>>();
				final ScriptValue[] args = new ScriptValue[statementItem.getChildren()!=null?statementItem.getChildren().size():0];
				if(statementItem.getChildren()!=null && !statementItem.getChildren().isEmpty())
				{
					int i=0;
					for(ScriptToken argToken: statementItem.getChildren())
					{
						// A null argument token leaves its slot null but still advances the index,
						// so later arguments keep their positions.
						if(argToken==null)
						{
							i++;
							continue;
						}
						
						Promise<ScriptValue> argPromise=
								doStatement(argToken,
										runtime,argToken, contextsDao, repositoryDao);
						
						if(argPromise!=null)
						{
							final int argIndex=i;
							argPromise.then(new PromiseHandler<ScriptValue>()
							{
								@Override
								public Object on(ScriptValue param) {
									args[argIndex]=param;
									return null;
								}
							});
							argsPromises.add(argPromise);
						}
						i++;
					}
				}
				if(argsPromises.isEmpty())
					return method.execute(null, null);
				else
					return all(argsPromises.toArray())
							.then(new PromiseHandler<Void>()
							{
								@Override
								public Object on(Void param) {
									return method.execute(null, args.length>0?Arrays.asList(args):null);
								}
							});
			}
			break;
		}
		// Reached for token types other than those above and for unknown method names; doStatement
		// turns this null into an empty promise.
		return null;
	}
}
