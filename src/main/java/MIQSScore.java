/**
 * Fills the inherited scoring tables from the comma-separated text in lines, where row 0 lists
 * column letters and each later row begins with its own letter; a pair is stored only when both
 * letters are keys of AAMap. It then sets twenty background frequencies and lambda, derives
 * prob[i][j] as exp(lambda times score[i][j]) times both background frequencies, and copies the
 * backgrounds into backgroundFreq by AAMap index. The body relies on the lines initializer having
 * run after super(), and on AAMap_rev mapping 0 to 19 onto these twenty letters, or the background
 * lookup unboxes null.
 */
class MIQSScore extends ScoringMatrix{

	String[] lines = {
			"A,R,N,D,C,Q,E,G,H,I,L,K,M,F,P,S,T,W,Y,V,B,Z,X"
			,"A,3,-1,0,0,2,0,0,0,-1,-1,-1,-1,-1,-2,0,1,1,-4,-2,0,0,0,0"
			,"R,-1,6,0,-1,-3,2,-1,-2,1,-2,-3,3,-1,-3,-1,0,-1,-4,-2,-2,-1,0,-1"
			,"N,0,0,5,3,-2,1,1,0,1,-4,-4,1,-2,-3,-1,1,0,-5,-1,-3,4,1,-1"
			,"D,0,-1,3,6,-4,1,3,-1,0,-5,-5,0,-3,-6,0,0,0,-5,-4,-3,5,2,-1"
			,"C,2,-3,-2,-4,12,-3,-3,-2,-1,0,-2,-3,0,-3,-3,1,0,-6,-1,2,-3,-3,-1"
			,"Q,0,2,1,1,-3,4,2,-2,1,-2,-2,2,0,-2,0,0,0,-5,-3,-2,1,3,0"
			,"E,0,-1,1,3,-3,2,4,-1,0,-3,-3,1,-2,-4,0,0,0,-6,-2,-2,2,3,0"
			,"G,0,-2,0,-1,-2,-2,-1,8,-2,-5,-5,-2,-4,-5,-2,0,-2,-5,-4,-4,-1,-1,-2"
			,"H,-1,1,1,0,-1,1,0,-2,7,-2,-2,0,-2,0,-2,0,0,0,2,-2,0,0,0"
			,"I,-1,-2,-4,-5,0,-2,-3,-5,-2,5,3,-2,2,1,-4,-3,-1,-1,-1,3,-5,-3,-1"
			,"L,-1,-3,-4,-5,-2,-2,-3,-5,-2,3,5,-2,3,2,-3,-3,-2,0,0,2,-5,-3,-1"
			,"K,-1,3,1,0,-3,2,1,-2,0,-2,-2,4,-1,-4,0,0,0,-4,-2,-2,0,1,0"
			,"M,-1,-1,-2,-3,0,0,-2,-4,-2,2,3,-1,5,1,-3,-2,-1,-2,-1,1,-3,-1,-1"
			,"F,-2,-3,-3,-6,-3,-2,-4,-5,0,1,2,-4,1,7,-4,-3,-2,4,5,0,-5,-3,-1"
			,"P,0,-1,-1,0,-3,0,0,-2,-2,-4,-3,0,-3,-4,8,0,0,-4,-5,-3,0,0,-1"
			,"S,1,0,1,0,1,0,0,0,0,-3,-3,0,-2,-3,0,3,2,-4,-2,-1,0,0,0"
			,"T,1,-1,0,0,0,0,0,-2,0,-1,-2,0,-1,-2,0,2,4,-5,-2,0,0,0,0"
			,"W,-4,-4,-5,-5,-6,-5,-6,-5,0,-1,0,-4,-2,4,-4,-4,-5,15,5,-3,-5,-6,-3"
			,"Y,-2,-2,-1,-4,-1,-3,-2,-4,2,-1,0,-2,-1,5,-5,-2,-2,5,8,-1,-3,-2,-1"
			,"V,0,-2,-3,-3,2,-2,-2,-4,-2,3,2,-2,1,0,-3,-1,0,-3,-1,4,-3,-2,-1"
			,"B,0,-1,4,5,-3,1,2,-1,0,-5,-5,0,-3,-5,0,0,0,-5,-3,-3,5,2,-1"
			,"Z,0,0,1,2,-3,3,3,-1,0,-3,-3,1,-1,-3,0,0,0,-6,-2,-2,2,3,0"
			,"X,0,-1,-1,-1,-1,0,0,-2,0,-1,-1,0,-1,-1,-1,0,0,-3,-1,-1,-1,0,-1",
	};
	
	MIQSScore(){
		super();
	
		String[] firstLine = lines[0].split(",");
		for(int i=1;i<lines.length;i++){
			String[] tmp = lines[i].split(",");
			for(int j=1;j<tmp.length;j++){
				if(AAMap.containsKey(tmp[0]) && AAMap.containsKey(firstLine[j-1])){
					this.setScore(tmp[0], firstLine[j-1], Double.parseDouble(tmp[j]));
				}
			}
		}
		
		background.put("A", 0.06731064);
		background.put("C", 0.011845809);
		background.put("D", 0.048286702);
		background.put("E", 0.081957389);
		background.put("F", 0.051687469);
		background.put("G", 0.069755555);
		
		background.put("H", 0.029920239);
		background.put("I", 0.064481070);
		background.put("K", 0.066490230);
		background.put("L", 0.060347257);
		background.put("M", 0.053279115);
		background.put("N", 0.034478059);
		
		background.put("P", 0.051327206);
		background.put("Q", 0.003111782);
		background.put("R", 0.054156887);
		background.put("S", 0.097579365);
		background.put("T", 0.033806971);
		background.put("V", 0.076423684);
		
		background.put("W", 0.012497285);
		background.put("Y", 0.031235724);
		
		
		lambda=0.2198;
		
		for(int i=0;i<20;i++){
			for(int j=0;j<20;j++){
				this.prob[i][j] = Math.exp(this.lambda*this.score[i][j]) * this.background.get(this.AAMap_rev.get(i)) * this.background.get(this.AAMap_rev.get(j));
			}
		}
		for(String aa : this.background.keySet()){
			this.backgroundFreq[ this.AAMap.get(aa) ] = this.background.get(aa);
		}
	}
	
	
}
