/*
 * Holds one contact's five counters and a location string, and carries them between components as
 * a Parcelable. writeToParcel turns the numbers into decimal strings in a five-element array, then
 * writes the location. The Parcel constructor parses them back, and CREATOR calls that constructor
 * when Android rebuilds the object.
 */
package com.jalrolix.roamingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactDetail implements Parcelable{
	/**
	 * Plain int counters, zero until set; no range is enforced on any of them.
	 */
	private int rank, coins, points, num_own_compaign, num_compaign_following;
	private String localtion;
	
	
	public String getLocaltion() {
		return localtion;
	}
	public void setLocaltion(String localtion) {
		this.localtion = localtion;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getcoins() {
		return coins;
	}
	public void setcoins(int coins) {
		this.coins = coins;
	}
	public int getpoints() {
		return points;
	}
	public void setpoints(int points) {
		this.points = points;
	}
	public int getnum_own_compaign() {
		return num_own_compaign;
	}
	public void setnum_own_compaign(int num_own_compaign) {
		this.num_own_compaign = num_own_compaign;
	}
	public int getnum_compaign_following() {
		return num_compaign_following;
	}
	public void setnum_compaign_following(int num_compaign_following) {
		this.num_compaign_following = num_compaign_following;
	}

    public ContactDetail(){
    	 
    }

    public ContactDetail(int rank,int coins, int points, int num_own_compaign,int num_compaign_following, String localtion){
    	this.rank = rank;
    	this.coins = coins;
    	this.points = points;
    	this.num_own_compaign = num_own_compaign;
    	this.num_compaign_following = num_compaign_following;
    	this.localtion = localtion;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes an array of exactly five strings in the order rank, coins, points, own, following,
		// then the location string. The Parcel constructor reads them back in the same order, so
		// both must change together.
		dest.writeStringArray(new String[]
				{
					Integer.toString(this.rank),
					Integer.toString(this.coins),
					Integer.toString(this.points),
					Integer.toString(this.num_own_compaign),
					Integer.toString(this.num_compaign_following)
				});
		dest.writeString(this.localtion);
		
		
	}
	
	/**
	 * Raw Creator the framework uses to rebuild instances; createFromParcel delegates to the
	 * Parcel constructor and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ContactDetail createFromParcel(Parcel in) {
			return new ContactDetail(in); 
		}

		public ContactDetail[] newArray(int size) {
			return new ContactDetail[size];
		}
	};

	 public ContactDetail(Parcel parcel){
		 // readStringArray fills this preallocated array in place and throws if the written
		 // array's length differs, so the size must stay equal to the count written in
		 // writeToParcel.
		 String [] data = new String[5];
		 parcel.readStringArray(data);
		 // Order of reading = order of writing
		 this.rank = Integer.parseInt(data[0]);
		 this.coins = Integer.parseInt(data[1]);
		 this.points = Integer.parseInt(data[2]);
		 this.num_own_compaign = Integer.parseInt(data[3]);
		 this.num_compaign_following = Integer.parseInt(data[4]);
		 this.localtion = parcel.readString();
	 }
    
}
